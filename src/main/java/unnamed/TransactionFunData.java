package unnamed;

public class TransactionFunData extends TransactionData {
    public Double funMoneyBefore;

    /**
     * Only name appears; funMoneyBefore and the other fields are left out.
     */
    public String toString() {
        return "TransactionFunData - Name: " + this.name;
    }
}
