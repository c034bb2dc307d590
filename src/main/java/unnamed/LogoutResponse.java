/*
 * Logout reply that adds nothing to BaseResponse; its factory only forwards body, headers and
 * status to the constructor.
 */
package unnamed;

import java.util.Hashtable;

public class LogoutResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create (Hashtable values, Hashtable headers, int status) {
            return new LogoutResponse(values, headers, status);
        }
    };

    public LogoutResponse(Hashtable values, Hashtable headers, int status) {
        super(values, headers, status);
    }
}
