package unnamed;

/**
 * Base holder; subclasses add fields such as amount. All fields nullable.
 */
public class TransactionData {
    public String code;
    public Long startTime;
    public Long endTime;
    public Integer priority;
    public String name;
    public BalanceInfo category;
}
