/*
 * On success it reads newBalance into balance, defaulting to 0; on failure it sets error code 2
 * and leaves balance at 0.
 */
package unnamed;

import java.util.Hashtable;

public class BalanceResponse extends BaseResponse {

    public long balance;

    public BalanceResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (this.status.isSuccessful()) {
            balance = getLong("newBalance", 0L);
        } else {
            this.status.setErrorCode(2);
        }
    }

    /**
     * The factory creates this response from the parsed body, the headers and the status code.
     */
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {

        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new BalanceResponse(hash, responseHash, statusCode);
        }

    };

}
