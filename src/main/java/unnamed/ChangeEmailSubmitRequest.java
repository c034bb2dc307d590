/*
 * Builds a POST to changeEmail v1 with email and confirmation-page URL in the JSON body, plus the
 * token header.
 */
package unnamed;

public class ChangeEmailSubmitRequest extends NrgsPostRequest {
    public ChangeEmailSubmitRequest(String email, String confirmEmailPageUrl, String token) {
        super("changeEmail", "v1", new Object[]{"email", email, "confirmEmailPageUrl", confirmEmailPageUrl});
        addHeader("X-nrgs-token", token);
    }
}
