/*
 * Builds a POST to changePassword v1 with old and new passwords in the JSON body, plus the token
 * header.
 */
package unnamed;

public class ChangePasswordRequest extends NrgsPostRequest {
    public ChangePasswordRequest(String password, String newPassword, String token) {
        super("changePassword", "v1", new Object[]{"password", password, "newPassword", newPassword});
        addHeader("X-nrgs-token", token);
    }
}
