/*
 * Login reply that adds the device token and user language to the authenticated response. These
 * two fields are read only when status.isValid() holds, so otherwise they stay null.
 */
package unnamed;

import java.util.Hashtable;

public class LoginResponse extends AuthenticatedResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new LoginResponse(data, headers, httpStatusCode);
        }
    };

    public String deviceToken;
    public String userLanguage;

    public LoginResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);
        if (status.isValid()) {
            deviceToken = getString2("deviceToken", (String) null);
            userLanguage = getString2("userLanguage", (String) null);
        }
    }
}
