/*
 * Holds eleven strings given once to the constructor and returns each unchanged through its own
 * getter. The fields are final and there are no setters, so a new profile must be built to change
 * any value.
 */
package unnamed;

/**
 * The user's details for the help desk's contact form, built by LobbyNavigator and read by SupportChatLauncher.
 */
public class ProfileListener {
    private final String userId, username, email, appName, appIdentifier, appVersion, countryCode, deviceModel,
            languageCode, osVersion, os;

    /**
     * All eleven parameters are Strings taken by position, so callers must pass them in exactly
     * this order. No value is checked, and null is stored as given.
     */
    public ProfileListener(String userId, String username, String email, String appName, String appIdentifier,
                           String appVersion, String countryCode, String deviceModel, String languageCode,
                           String osVersion, String os) {
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.appName = appName;
        this.appIdentifier = appIdentifier;
        this.appVersion = appVersion;
        this.countryCode = countryCode;
        this.deviceModel = deviceModel;
        this.languageCode = languageCode;
        this.osVersion = osVersion;
        this.os = os;
    }

    /**
     * Each getter returns its stored reference as is, including null.
     */
    public String getUserId() { return userId; }
    public String getUsername() { return username; }
    public String getEmail() { return email; }
    public String getAppName() { return appName; }
    public String getAppIdentifier() { return appIdentifier; }
    public String getAppVersion() { return appVersion; }
    public String getCountryCode() { return countryCode; }
    public String getDeviceModel() { return deviceModel; }
    public String getLanguageCode() { return languageCode; }
    public String getOsVersion() { return osVersion; }
    public String getOs() { return os; }
}
