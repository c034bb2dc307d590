/*
 * Holder for promotion data; each field is boxed and stays null until set.
 */
package unnamed;

public class Promotion {
    public Long funMoney;
    public Long transactionId;
    public String paidDate;
    public String itemId;
    public Integer boosterTypeId;
    public Integer durationInMinutes;
}
