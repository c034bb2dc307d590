package unnamed;

public class TransactionFunData extends TransactionData {
    public Double amount;

    /**
     * Only name appears; amount and the other fields are left out.
     */
    public String toString() {
        return "TransactionFunData - Name: " + this.name;
    }
}
