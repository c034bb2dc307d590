/*
 * Builds a POST request on forgotPassword (v1) that sends the nickname, the email and the reset
 * page URL.
 */
package unnamed;

public class ForgotPasswordRequest extends NrgsPostRequest {

    public ForgotPasswordRequest(String nickname, String email, String url) {
        super("forgotPassword", "v1", new Object[]{
            "nickname", nickname,
            "email", email,
            "resetPasswordPageUrl", url
        });
    }

}
