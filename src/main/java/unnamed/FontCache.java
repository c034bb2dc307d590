/*
 * Process-wide map from font path strings to Typeface objects. The map is created on the first
 * put. Before that, lookups report the key as absent and return null rather than failing.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    /**
     * Static and shared by every caller; it stays null until putTypeface runs.
     */
    private static HashMap<String, Typeface> typefaceCache;

    public static boolean containsKey(String fontPathString) {
        if (typefaceCache == null) return false;
        return typefaceCache.containsKey(fontPathString);
    }

    public static Typeface getTypeface(String fontPathString) {
        if (typefaceCache == null) return null;
        return typefaceCache.get(fontPathString);
    }

    public static void putTypeface(String fontPathString, Typeface typeface) {
        if (typefaceCache == null) {
            typefaceCache = new HashMap<String, Typeface>();
        }
        // A later put with the same path replaces the earlier Typeface; a stored null value makes
        // containsKey true while getTypeface still returns null.
        typefaceCache.put(fontPathString, typeface);
    }

}
