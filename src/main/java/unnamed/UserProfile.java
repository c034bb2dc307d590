package unnamed;

/**
 * The user record under the name the startup, lobby and game code use for it; the user models provider makes it.
 */
public class UserProfile extends UserModel {
    public UserProfile(StateStorage context) {
        super(context);
    }
}
