/*
 * Interface for setting the app language and registering a profile listener. It also holds shared
 * constants: property names, chat thresholds and the supported language codes.
 */
package unnamed;

import java.util.Vector;

/**
 * Silences the serialization warning raised by the anonymous Vector subclass below.
 */
@SuppressWarnings("serial")
public interface LocalizationConfig {

    static final String DEFAULT_LANGUAGE = "en";

    void setProfileListener(final ProfileListener profileListener);

    void setLanguage(final String lang);

    /**
     * A single mutable Vector built in an instance initializer and shared by every implementer; it
     * holds 13 codes, including the default "en".
     */
    Vector<String> supportedLanguages = new Vector<String>() {{
        add("en");
        add("de");
        add("es");
        add("hu");
        add("cs");
        add("el");
        add("fr");
        add("it");
        add("ro");
        add("ru");
        add("sk");
        add("tr");
        add("pt");
    }};

    String APP_IDENTIFIER = "App Identifier";
    String LANGUAGE_CODE = "Language Code";
    String COUNTRY_CODE = "Country Code";
    String APP_NAME = "App Name";
    String APP_VERSION = "App Version";
    String EMAIL = "Email";
    String USERNAME = "Username";
    String OS = "OS";
    String OS_VERSION = "OS Version";
    String DEVICE_MODEL = "Device Model";
    String USER_ID = "User Id";

    int CHAT_LOGIN_THRESHOLD = 4;
    int CHAT_PURCHASE_THRESHOLD = 2;

    void refresh();

    /**
     * The names PurchaseFlow and SettingsScreen use for setLanguage, which starts the support chat with a nickname.
     */
    default void route(String nickname) { setLanguage(nickname); }

    default void openSupportChat(String nickname) { setLanguage(nickname); }

}
