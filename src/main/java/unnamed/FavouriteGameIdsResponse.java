/*
 * Reads the list of favourite game ids. A successful response without that key gets error code 2,
 * while a failed status is left unchanged.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class FavouriteGameIdsResponse extends BaseResponse {

    public Vector favouriteGameIds;

    /**
     * Package-private, so code outside the package builds this response through FACTORY.
     */
    FavouriteGameIdsResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            if (!isMissingIgnoreCase("favouriteGameIds")) {
                favouriteGameIds = getVector2("favouriteGameIds");
            } else {
                status.setErrorCode(2);
            }
        }
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new FavouriteGameIdsResponse(hash, responseHash, statusCode);
        }
    };

}
