/*
 * POST of login credentials as nickname, password and autologin, passed as alternating keys and
 * values in one array.
 */
package unnamed;

public class LoginRequest extends NrgsPostRequest {
    public LoginRequest(String login, String password, boolean autologin) {
        super("login", "v1", new Object[] {
            "nickname", login,
            "password", password,
            "autologin", autologin
        });
    }
}
