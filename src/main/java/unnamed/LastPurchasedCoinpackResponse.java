/*
 * Parses the coinpack list through its base class, then reads lastPurchasedCoinpackId (null if
 * missing). On failure it sets error code 2 and leaves coinpacks null.
 */
package unnamed;

import java.util.Hashtable;

public class LastPurchasedCoinpackResponse extends CoinpackListResponse {

    public String lastPurchasedCoinpackId;

    public LastPurchasedCoinpackResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            this.lastPurchasedCoinpackId = getString2("lastPurchasedCoinpackId", (String)null);
        } else {
            this.status.setErrorCode(2);
        }
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {

        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new LastPurchasedCoinpackResponse(hash, responseHash, statusCode);
        }

    };

}
