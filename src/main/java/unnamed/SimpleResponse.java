/*
 * Status-only response with no fields of its own; FACTORY creates it from the parsed body, the
 * headers and the status code.
 */
package unnamed;

import java.util.Hashtable;

public class SimpleResponse extends BaseResponse {

    public SimpleResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new SimpleResponse(hash, responseHash, statusCode);
        }
    };

}
