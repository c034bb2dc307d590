package unnamed;

import java.util.Hashtable;

/**
 * Adds nothing to ErrorResponse beyond the factory FACTORY25.
 */
public class FavouriteGameAddResponse extends ErrorResponse {

    public FavouriteGameAddResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
    }

    public static final ResponseFactory FACTORY25 = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new FavouriteGameAddResponse(hash, responseHash, statusCode);
        }
    };

}
