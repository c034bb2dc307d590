/*
 * Builds animation players from JSON text that a StringLookup returns for a file name. loadJson
 * fetches and parses the text, and each loader wraps the parsed table in a TimelinePlayer or
 * RangeAnimation. Every loader returns null when the lookup returns null. The range loaders fix
 * frame ranges per file through the chained setters.
 */
package unnamed;

import java.util.Hashtable;

public class AnimationLoader {

    /**
     * The cast assumes the JSON's top level is an object. Any other top-level value throws
     * ClassCastException to the caller.
     */
    private static Hashtable loadJson(StringLookup stringLookup, String fileName) {
        String json = stringLookup.lookup(fileName);
        if (json != null) {
            return (Hashtable) JsonCodec.fromJson(json);
        }
        return null;
    }

    public static final TimelinePlayer loadAnimation(StringLookup stringLookup, String fileName, boolean delayStart) {
        Hashtable h = loadJson( stringLookup, fileName );
        if( h != null ) {
            // The root path comes from baseName, which is null when the name has no ".json".
            return new TimelinePlayer(h, baseName(fileName), delayStart );
        }
        return null;
    }

    /**
     * Cuts at the first ".json". For example, "coins.json" gives "coins" and "a.json.bak" gives
     * "a".
     */
    private static String baseName(String name) {
        int ext = name.indexOf(".json");
        if( ext >= 0 ) {
            return name.substring(0, ext);
        }
        return null;
    }

    public static final RangeAnimation loadLevelUpAnimation(StringLookup stringLookup) {
        Hashtable h = loadJson( stringLookup, "level_up_animation.json" );
        if( h != null ) {
            // Each range begins at the frame where the previous one ends: the intro ends at 41,
            // where the loop starts, and the loop ends at 170, where the outro starts.
            return new RangeAnimation( h, null, false ).setIntroRange(0, 41).setLoopRange(41, 170).setOutroRange(170, 232);
        }
        return null;
    }

    public static final RangeAnimation loadGenericBonusAnimation(StringLookup stringLookup) {
        Hashtable h = loadJson( stringLookup, "generic_bonus_anim.json" );
        if( h != null ) {
            return new RangeAnimation( h, null, false ).setIntroRange(0, 40).setLoopRange(41, 110).setOutroRange(110, 144);
        }
        return null;
    }

    public static final RangeAnimation loadGenericBonusNoBannerAnimation(StringLookup stringLookup) {
        Hashtable h = loadJson( stringLookup, "generic_bonus_no_banner_anim.json" );
        if( h != null ) {
            // No outro range is set, so it stays at frames 0 to 0.
            return new RangeAnimation( h, null, false ).setIntroRange(0, 40).setLoopRange(41, 110);
        }
        return null;
    }

    public static RangeAnimation loadBoosterXpBarAnimation(StringLookup stringLookup) {
        String json = "booster_xp_bar_anim.json";
        Hashtable h = loadJson( stringLookup, json );
        if( h != null ) {
            // Of the range loaders, this is the only one given a root path: "booster_xp_bar_anim".
            return new RangeAnimation( h, baseName(json), false ).setIntroRange(0, 29).setLoopRange(30,89).setOutroRange(90,114);
        }
        return null;
    }

}
