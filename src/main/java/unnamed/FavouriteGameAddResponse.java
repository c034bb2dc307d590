/*
 * A caller holding FACTORY turns the two parsed hashtables and the status code into this response,
 * and all field reading happens in ErrorResponse's constructor.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Adds nothing to ErrorResponse beyond the factory FACTORY.
 */
public class FavouriteGameAddResponse extends ErrorResponse {

    public FavouriteGameAddResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            // Each call returns a new instance.
            return new FavouriteGameAddResponse(hash, responseHash, statusCode);
        }
    };

}
