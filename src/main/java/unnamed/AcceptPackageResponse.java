/*
 * Wraps the reply to an accept-package call and reads no fields of its own. The constructor is
 * private, so instances come only from the static factory.
 */
package unnamed;

import java.util.Hashtable;

public class AcceptPackageResponse extends BaseResponse {
    private AcceptPackageResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new AcceptPackageResponse(values, headers, statusCode);
        }
    };
}
