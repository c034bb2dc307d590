/*
 * Reads purchase and deposit counts on top of ErrorResponse. Both are Integer, so a missing count
 * stays null instead of 0, and both stay null when the status is invalid.
 */
package unnamed;

import java.util.Hashtable;

public class PaymentCountsResponse extends ErrorResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new PaymentCountsResponse(data, headers, httpStatusCode);
        }
    };
    public Integer numberOfPurchases;
    public Integer numberOfDeposits;

    public PaymentCountsResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);

            if (status.isValid()) {
                numberOfPurchases = getInt2("numberOfPurchases", (Integer) null);
                numberOfDeposits = getInt2("numberOfDeposits", (Integer) null);
            }
    }
}
