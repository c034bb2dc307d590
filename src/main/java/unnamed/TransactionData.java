package unnamed;

/**
 * Base holder; subclasses add fields such as funMoneyBefore. All fields nullable.
 */
public class TransactionData {
    public String date;
    public Long entityId;
    public Long transactionId;
    public Integer transactionTypeId;
    public String name;
    public BalanceInfo balance;
}
