package unnamed;

import java.util.Hashtable;

/**
 * Reads nothing beyond its base class. LoginFlow pairs it with AnonymousLoginRequest through
 * FACTORY.
 */
public class AnonymousLoginResponse extends AuthenticatedResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new AnonymousLoginResponse(values, headers, statusCode);
        }
    };

    public AnonymousLoginResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
    }
}
