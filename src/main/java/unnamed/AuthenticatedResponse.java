/*
 * Abstract response base that, only on an ok status, reads the body's "token" string and the
 * x-nrgs-auth-token-jwt header into jwtToken; each stays null when absent, and a non-String header
 * value is ignored.
 */
package unnamed;

import java.util.Hashtable;

public abstract class AuthenticatedResponse extends ErrorResponse {

    public String token;
    public String jwtToken;

    AuthenticatedResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        if (status.isOk()) {
            token = getString2("token", (String) null);

            // jwt token
            Object jwtObj = headers != null ? headers.get("x-nrgs-auth-token-jwt") : null;
            if (jwtObj instanceof String) {
                jwtToken = (String) jwtObj;
            }
        }
    }
}
