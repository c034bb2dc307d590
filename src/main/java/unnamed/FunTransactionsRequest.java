/*
 * Transaction history request fixed to the transactions/fun path; every filter passes straight to
 * TransactionHistoryRequest.
 */
package unnamed;

public class FunTransactionsRequest extends TransactionHistoryRequest {
    public FunTransactionsRequest(String date, String sortBy, int max, TransactionSource[] sources) {
        super("transactions/fun", date, sortBy, max, sources);
    }
}
