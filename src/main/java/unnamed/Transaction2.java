package unnamed;

/**
 * Base holder; subclasses add fields such as amount. All fields nullable.
 */
public class Transaction2 {
    public String code;
    public Long startTime;
    public Long endTime;
    public Integer priority;
    public String name;
    public BalanceInfo category;
}
