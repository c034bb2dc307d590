package unnamed;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Platform settings take precedence over the device locale for both country and language.
 */
public abstract class LocaleProvider extends DeviceInfo {

    /**
     * Held weakly so the provider does not keep the GameContext alive; once it is collected, the
     * device locale is used.
     */
    private final WeakReference<GameContext> contextRef;

    private static Vector<String> fallbackLanguages = new Vector<String>() {{
        add("nl");
        add("pl");
        add("sk");
    }};

    private static HashMap<String, String> languageAliases = new HashMap<String, String>() {{
        put("nb", "no");
        put("nn", "no");
    }};
    private static final float WIDESCREEN_RATIO = 1.6f;
    private static final float ULTRA_WIDESCREEN_RATIO = 1.79f;
    private static final String DEFAULT_LANGUAGE = "en";

    public LocaleProvider(GameContext contextRef) {
        super();
        this.contextRef = new WeakReference<>(contextRef);
    }

    /**
     * Platform country if set, otherwise the default locale's country, e.g. "US" becomes "us".
     */
    public String getCountry2() {
        GameContext contextRef = WeakReferences.get(this.contextRef);
        if (contextRef != null) {
            AppCheats po = contextRef.getPlatformSettings();
            if (po != null) {
                String platformCountry = po.getCountry();
                if (platformCountry != null)
                    return platformCountry;
            }
        }
        Locale locale = Locale.getDefault();
        // Locale.ROOT keeps lower-casing independent of the device language, such as the Turkish
        // dotted and dotless i.
        return locale.getCountry().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the platform's language if set, else the device language code, with nl, pl and sk
     * mapped to English and nb/nn mapped to no.
     */
    public String getLanguage() {
        GameContext contextRef = WeakReferences.get(this.contextRef);
        if (contextRef != null) {
            AppCheats po = contextRef.getPlatformSettings();
            if (po != null) {
                String platformLanguage = po.getLanguage();
                // A platform language is returned as is, without the fallback or alias mapping
                // below.
                if (platformLanguage != null)
                    return platformLanguage;
            }
        }
        String identifier = getIdentifier();
        if (fallbackLanguages.contains(identifier)) {
            identifier = DEFAULT_LANGUAGE;
        }
        if (languageAliases.containsKey(identifier)) {
            identifier = languageAliases.get(identifier);
        }

        return identifier;
    }

    /**
     * The device alias the NRGS requests carry: the advertising id cached under "cached_ad_id"
     * (AdIdCache, SettingsMigration); null or empty until one is known.
     */
    public String getDeviceAlias() {
        return PreferenceStore.getString("cached_ad_id", null);
    }

    /** The environment info's name for {@link #getDeviceAlias()}. */
    public String getAppName() {
        return getDeviceAlias();
    }

    public String getDeviceModel() {
        return getModel();
    }

    /** The longer screen side in pixels, which the image quality check compares with 1000. */
    public int getScreenMetrics() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    /**
     * Bounds are inclusive: 1.6 (16:10) and about 1.778 (16:9) are WIDESCREEN, 2.0 is
     * ULTRAWIDESCREEN, 1.5 is STANDARD.
     */
    @Override
    protected ScreenAspect classifyAspectRatio(double ratio) {
        // Widest class is checked first
        if (ratio >= ULTRA_WIDESCREEN_RATIO) {
            return ScreenAspect.ULTRAWIDESCREEN;
        } else if ((float) ratio >= WIDESCREEN_RATIO) {
            return ScreenAspect.WIDESCREEN;
        } else {
            return ScreenAspect.STANDARD;
        }
    }
}
