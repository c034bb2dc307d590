package unnamed;

public class TransactionFunData extends Transaction2 {
    public Double amount;

    /**
     * Only name appears; amount and the other fields are left out.
     */
    public String toString() {
        return "TransactionFunData - Name: " + this.name;
    }
}
