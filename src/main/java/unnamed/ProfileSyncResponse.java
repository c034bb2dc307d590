/*
 * Profile-sync reply that reads the email field when the status is OK. On any other status, the
 * status code is replaced by 2, so callers see that code instead of the server's.
 */
package unnamed;

import java.util.Hashtable;

public class ProfileSyncResponse extends BaseResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new ProfileSyncResponse(values, headers, statusCode);
        }
    };

    public String email;

    public ProfileSyncResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isOk()) {
            email = getString2("email", (String) null);
        } else {
            status.setCode(2);
        }
    }
}
