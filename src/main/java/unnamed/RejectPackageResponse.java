/*
 * Wraps the reply to a reject-package call and reads no fields of its own. The constructor is
 * private, so instances come only from the static factory.
 */
package unnamed;

import java.util.Hashtable;

public class RejectPackageResponse extends BaseResponse {
    private RejectPackageResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new RejectPackageResponse(values, headers, statusCode);
        }
    };
}
