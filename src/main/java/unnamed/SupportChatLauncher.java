/*
 * Sets up a support-chat SDK and opens its screens. The constructor picks the session language and
 * initialises the shared Sdk.instance with a config file name, so it runs before the other calls.
 * refresh opens search, setProfileListener opens a contact form filled with the profile's
 * non-empty fields, and setLanguage starts a chat in the given language. The Context is held
 * weakly, so each call passes whatever contextRef.get() returns at that moment.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SupportChatLauncher implements LocalizationConfig {
    private final WeakReference<Context> contextRef;

    public SupportChatLauncher(Context context, String language) {
        contextRef = new WeakReference<>(context);
        // Both lines change the process-wide Sdk.instance. Constructing another launcher applies
        // its own language and runs init again.
        Sdk.instance.sessionKey = resolveLanguage(language);
        Sdk.instance.init(context, "iAGENTConfig.json", new StoredSettings());
    }

    // Falls back to English for languages the support chat does not offer
    private String resolveLanguage(String language) {
        // This is an exact match against supportedLanguages. For example, "fr" is returned only if
        // that exact string is listed, and "en-US" does not match "en".
        if (supportedLanguages.contains(language)) {
            return language;
        }
        return "en";
    }

    @Override
    public void refresh() {
        Sdk.startSearch(contextRef.get());
    }

    @Override
    public void setProfileListener(ProfileListener activity) {
        ArrayList<Pair<String, String>> userDetails = buildUserDetails(activity);
        // The profile is read at call time, so the form shows the values current at that moment.
        Sdk.startContact(contextRef.get(), userDetails);
    }

    /**
     * Builds label/value pairs in a fixed order: email, username, user id, app name, app
     * identifier, app version, country code, device model, language code, OS version and OS. Null
     * or empty values are skipped. For example, a profile with only user id "42" and country "DE"
     * gives two pairs, User Id then Country Code.
     */
    private ArrayList<Pair<String, String>> buildUserDetails(ProfileListener activity) {
        ArrayList<Pair<String, String>> details = new ArrayList<>();

        if (activity.getEmail() != null && !activity.getEmail().isEmpty()) {
            details.add(new Pair<>("Email", activity.getEmail()));
        }
        if (activity.getUsername() != null && !activity.getUsername().isEmpty()) {
            details.add(new Pair<>("Username", activity.getUsername()));
        }
        if (activity.getUserId() != null && !activity.getUserId().isEmpty()) {
            details.add(new Pair<>("User Id", activity.getUserId()));
        }
        if (activity.getAppName() != null && !activity.getAppName().isEmpty()) {
            details.add(new Pair<>("App Name", activity.getAppName()));
        }
        if (activity.getAppIdentifier() != null && !activity.getAppIdentifier().isEmpty()) {
            details.add(new Pair<>("App Identifier", activity.getAppIdentifier()));
        }
        if (activity.getAppVersion() != null && !activity.getAppVersion().isEmpty()) {
            details.add(new Pair<>("App Version", activity.getAppVersion()));
        }
        if (activity.getCountryCode() != null && !activity.getCountryCode().isEmpty()) {
            details.add(new Pair<>("Country Code", activity.getCountryCode()));
        }
        if (activity.getDeviceModel() != null && !activity.getDeviceModel().isEmpty()) {
            details.add(new Pair<>("Device Model", activity.getDeviceModel()));
        }
        if (activity.getLanguageCode() != null && !activity.getLanguageCode().isEmpty()) {
            details.add(new Pair<>("Language Code", activity.getLanguageCode()));
        }
        if (activity.getOsVersion() != null && !activity.getOsVersion().isEmpty()) {
            details.add(new Pair<>("OS Version", activity.getOsVersion()));
        }
        if (activity.getOs() != null && !activity.getOs().isEmpty()) {
            details.add(new Pair<>("OS", activity.getOs()));
        }

        return details;
    }

    @Override
    public void setLanguage(String language) {
        LogFacade.info("support - start torvanor chat");
        // The language goes straight to the chat and is not passed through resolveLanguage.
        // "GT_A_Chat" is passed as-is.
        Sdk.startChat(contextRef.get(), language, "GT_A_Chat");
    }
}
