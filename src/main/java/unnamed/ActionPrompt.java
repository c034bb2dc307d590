/*
 * Plain data holder for a prompted client action; its boxed fields stay null until assigned.
 */
package unnamed;

public class ActionPrompt
{
    public Integer packageId;
    public ClientAction action;
    public Integer roundsAmount;
    public String expirationDate;
    public Double amount;
    public String currency;
    public String currencySymbol;
}
