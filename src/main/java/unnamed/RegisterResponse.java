/*
 * Registration reply built on ErrorResponse, so its message prefers joined "errors" details. The
 * device token is read only when the status is OK, and otherwise stays null.
 */
package unnamed;

import java.util.Hashtable;

public class RegisterResponse extends ErrorResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new RegisterResponse(response, headers, statusCode);
        }
    };

    public String deviceToken;
    
    public RegisterResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        if (status.isOk()) {
            deviceToken = getString2("deviceToken", (String) null);
        }
    }
    
}
