/*
 * Reply with no fields of its own; its factory forwards the Hashtable body, headers and status
 * unchanged to BaseResponse.
 */
package unnamed;

import java.util.Hashtable;

public class MinimalResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new MinimalResponse(data, headers, httpStatusCode);
        }
    };

    public MinimalResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);
    }
}
