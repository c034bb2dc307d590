/*
 * Has no fields of its own; callers get only the status that the base class reads.
 */
package unnamed;

import java.util.Hashtable;

public class FavouriteGameResponse extends BaseResponse {

    public FavouriteGameResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
    }

    /**
     * The factory builds this status-only response from the parsed data.
     */
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new FavouriteGameResponse(hash, responseHash, statusCode);
        }
    };

}
