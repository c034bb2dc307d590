/*
 * POST that ends the session named by the token parameter.
 */
package unnamed;

public class LogoutRequest extends NrgsPostRequest {
    public LogoutRequest(String sessionToken) {
        super("logout", "v1");
        addParam("X-nrgs-token", sessionToken);
    }
}
