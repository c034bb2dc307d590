/*
 * Parses a purchase reply, reading purchaseId only when the status is valid. Unlike the other
 * replies shown, it extends ErrorResponse, and its private constructor is reached only through the
 * static factory.
 */
package unnamed;

import java.util.Hashtable;

public class PurchaseResponse extends ErrorResponse {
    private PurchaseResponse(Hashtable values, Hashtable header, int statusCode) {
        super(values, header, statusCode);
        if (status.isValid()) {
            this.purchaseId = this.getLong("purchaseId", null);
        }
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new PurchaseResponse(values, headers, statusCode);
        }
    };

    public Long purchaseId;
}
