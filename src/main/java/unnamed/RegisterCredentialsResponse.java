package unnamed;

import java.util.Hashtable;

/**
 * Adds no fields. As an ErrorResponse, checkValues prefers the joined "errors" details over the
 * message.
 */
public class RegisterCredentialsResponse extends ErrorResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new RegisterCredentialsResponse(values, headers, statusCode);
        }
    };

    public RegisterCredentialsResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
    }
}
