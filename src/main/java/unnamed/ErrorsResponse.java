package unnamed;

import java.util.Hashtable;

/**
 * Adds nothing to ErrorResponse. The factory is for calls whose failures list details in "errors".
 */
public class ErrorsResponse extends ErrorResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new ErrorsResponse(values, headers, statusCode);
        }
    };

    public ErrorsResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
    }
}
