package unnamed;

import java.util.Hashtable;

/**
 * Public BaseResponse for calls that need only the status and messages. It reads no extra fields.
 */
public class SessionResponse extends BaseResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new SessionResponse(values, headers, statusCode);
        }
    };

    public SessionResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
    }
}
