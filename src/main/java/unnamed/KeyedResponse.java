package unnamed;

import java.util.Hashtable;

public class KeyedResponse extends RawResponse {

    /**
     * Wraps the raw string body. FACTORY takes a String, unlike the Hashtable factories.
     */
    private KeyedResponse(String response, Hashtable headerHash, int statusCode) {
        super(response, headerHash, statusCode);
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<String>() {
        @Override
        public ResponseStatus create(String data, Hashtable headerHash, int statusCode) {
            return new KeyedResponse(data, headerHash, statusCode);
        }
    };
}
