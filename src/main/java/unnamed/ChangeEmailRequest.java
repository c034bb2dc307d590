/*
 * Builds a GET to changeEmail v1 authenticated by the token header.
 */
package unnamed;

public class ChangeEmailRequest extends NrgsGetRequest {
    public ChangeEmailRequest(String token) {
        super("changeEmail", "v1");
        addHeader("X-nrgs-token", token);
    }
}
