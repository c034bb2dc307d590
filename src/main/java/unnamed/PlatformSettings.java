/*
 * Holds platform settings in a DataModel: an email-optional flag, two promotion URLs and a minimum
 * app version for game icons, with typed readers only for the flag and the version.
 */
package unnamed;

public class PlatformSettings extends DataModel {

    public static final String MODEL_KEY = "PlatformSettings";

    public static final String REGISTER_EMAIL_OPTIONAL = "register_email_optional";

    public static final String PROMOTION_PHARAOS_WAY_URL = "promotion_pharaos_way_url";
    public static final String PROMOTION_BLACK_JACK_URL = "promotion_black_jack_url";
    public static final String MINIMUM_APP_VERSION_FOR_GAME_ICONS = "minimum_app_version_for_game_icons";
    public PlatformSettings(StateStorage storage) {
        super(MODEL_KEY, storage);

        add(REGISTER_EMAIL_OPTIONAL, Boolean.class);

        // promotion
        add(PROMOTION_PHARAOS_WAY_URL, String.class);
        add(PROMOTION_BLACK_JACK_URL, String.class);
        add(MINIMUM_APP_VERSION_FOR_GAME_ICONS,Integer.class);
    }

    public boolean isRegisterEmailOptional() {
        // Unset means false.
        return get(REGISTER_EMAIL_OPTIONAL, false);
    }

    public int getMinimumAppVersionForGameIcons(){
       // Reads with 0 as the default, the same pattern as the false default of the email flag
       // above, and returns it as an int.
       return get(MINIMUM_APP_VERSION_FOR_GAME_ICONS,0);
    }
}
