/*
 * Response that keeps the body as a string. Its factory is typed on String, so ApiCallContext
 * skips Hashtable decoding and passes the raw text through.
 */
package unnamed;

import java.util.Hashtable;

public class KeyedApiResponse extends RawResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<String>() {
        @Override
        public ResponseStatus create(String data, Hashtable headers, int httpStatusCode) {
            return new KeyedApiResponse(data, headers, httpStatusCode);
        }
    };

    public KeyedApiResponse(String content, Hashtable headers, int httpStatusCode) {
        super(content, headers, httpStatusCode);
    }

}
