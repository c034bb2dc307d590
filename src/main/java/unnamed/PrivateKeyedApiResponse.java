package unnamed;

import java.util.Hashtable;

/**
 * Keeps the body as a raw string; the private constructor means instances come only from
 * FACTORY.
 */
public class PrivateKeyedApiResponse extends RawResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<String>() {
        @Override
        public ResponseStatus create(String data, Hashtable headers, int httpStatusCode) {
            return new PrivateKeyedApiResponse(data, headers, httpStatusCode);
        }
    };

    private PrivateKeyedApiResponse(String data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);
    }
}
