package unnamed;

/**
 * Boxed fields stay null when the prompt omits them.
 */
public class ActionPrompt
{
    public Integer index;
    public ClientAction action;
    public Integer delay;
    public String text;
    public Double amount;
    public String currency;
    public String url;
}
