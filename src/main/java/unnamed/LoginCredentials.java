package unnamed;

/**
 * Plain mutable holder. LoginFlow reads only the fields that the chosen login type needs.
 */
public class LoginCredentials {
    /**
     * The user name.
     */
    public String userName;

    /**
     * The password.
     */
    public String password;

    /**
     * True if the remember me option is set.
     */
    public boolean rememberMe;

    /**
     * The device token.
     */
    public String deviceToken;

    /**
     * The invitation code.
     */
    public String invitationCode;
}
