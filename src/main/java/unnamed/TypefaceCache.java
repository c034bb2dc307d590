/*
 * A process-wide typeface lookup by name. The map is created lazily on the first put; before that,
 * lookups report absent and return null.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static HashMap<String, Typeface> typefaceCache;

    public static boolean containsTypeface(String name) {
        if(typefaceCache == null) return false;
        return typefaceCache.containsKey(name);
    }

    public static Typeface getTypeface(String name) {
        if(typefaceCache == null) return null;
        return typefaceCache.get(name);
    }

    public static void putTypeface(String name, Typeface typeface) {
        if(typefaceCache == null) {
            typefaceCache = new HashMap<String, Typeface>();
        }
        // Putting the same name again replaces the earlier typeface.
        typefaceCache.put(name, typeface);
    }
}
