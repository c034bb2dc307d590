/*
 * Rates the device as VerySlow, Slow or Normal by matching one identifier string against
 * per-platform prefix lists, and keeps the first answer in a static cache. iOS devices are matched
 * by model identifier and Android devices by OS version. Anything unmatched, unknown or lacking an
 * identifier is Normal. Once cachedTier is set, classify returns it without consulting the
 * provider again.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DeviceTierClassifier {
    // very slow:   iPhone4,x
    //              iPhone5,x
    //              iPhone6,x
    //              iPhone7,[1..3]
    private static final String[] IOS_VERY_SLOW_PREFIXES = new String[] {
            "iPhone4,",
            "iPhone5,",
            "iPhone6,",
            "iPhone7,1",
            "iPhone7,2",
            "iPhone7,3",
    };

    // slow:        <none>
    private static final String[] IOS_SLOW_PREFIXES = new String[] { };

    // very slow:   4.*
    //              5.*
    private static final String[] ANDROID_VERY_SLOW_PREFIXES = new String[] {
            "4.",
            "5.",
    };

    // slow:        6.*
    private static final String[] ANDROID_SLOW_PREFIXES = new String[] {
            "6.",
    };

    /**
     * Built with double-brace initialization. Every platform listed here also needs a case in the
     * switch in classify; otherwise its identifier stays null and it falls to Normal.
     */
    private static final HashMap<Platform, HashMap<PerformanceTier, List<String>>> TIERS_BY_PLATFORM = new HashMap<Platform, HashMap<PerformanceTier, List<String>>>() {{
        put(Platform.ios, new HashMap<PerformanceTier, List<String>>() {{
            put(PerformanceTier.VerySlow, Arrays.asList(IOS_VERY_SLOW_PREFIXES));
            put(PerformanceTier.Slow, Arrays.asList(IOS_SLOW_PREFIXES));
        }});
        put(Platform.android, new HashMap<PerformanceTier, List<String>>() {{
            put(PerformanceTier.VerySlow, Arrays.asList(ANDROID_VERY_SLOW_PREFIXES));
            put(PerformanceTier.Slow, Arrays.asList(ANDROID_SLOW_PREFIXES));
        }});
    }};

    private static PerformanceTier cachedTier = null;
    /**
     * Null until classify has run once.
     */
    public static PerformanceTier getCachedTier() { return cachedTier; }

    public static PerformanceTier classify(LocaleProvider localeProvider) {
        if (cachedTier != null) {
            return cachedTier;
        }

        Platform platform = localeProvider.getPlatform();
        if (!TIERS_BY_PLATFORM.containsKey(platform)) {
            // Unknown platform: default to Normal
            cachedTier = PerformanceTier.Normal;
            return cachedTier;
        }

        String osVersion = null;
        switch (platform) {
            // For example, model iPhone7,2 matches a very slow prefix, and Android version 6.0.1
            // matches the slow prefix 6.
            case ios: osVersion = localeProvider.getModel(); break;
            case android: osVersion = localeProvider.getOsVersion(); break;
        }
        if (osVersion == null) {
            // No identifier available for this device
            cachedTier = PerformanceTier.Normal;
            return cachedTier;
        }

        HashMap<PerformanceTier, List<String>> tierMap = TIERS_BY_PLATFORM.get(platform);
        // HashMap iteration order is undefined, so the prefix lists of different tiers must not
        // overlap, or the chosen tier becomes unpredictable.
        for (PerformanceTier tier : tierMap.keySet()) {
            for (String prefix : tierMap.get(tier)) {
                if (osVersion.startsWith(prefix)) {
                    cachedTier = tier;
                    return cachedTier;
                }
            }
        }

        // No prefix matched: default to Normal
        cachedTier = PerformanceTier.Normal;
        return cachedTier;
    }
}
