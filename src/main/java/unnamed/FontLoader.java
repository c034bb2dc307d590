package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Loads font files from the assets, once per path (FontCache), and sets them on text views.
 * A font that cannot be loaded gives null, and the view keeps its typeface.
 */
public class FontLoader {

    public static Typeface loadTypeface(Context context, String fontFile) {
        if (fontFile == null) {
            return null;
        }
        if (FontCache.containsKey(fontFile)) {
            return FontCache.getTypeface(fontFile);
        }
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
        } catch (RuntimeException e) {
            typeface = null;
        }
        FontCache.putTypeface(fontFile, typeface);
        return typeface;
    }

    public static Typeface loadFont(Context context, String fontFile) {
        return loadTypeface(context, fontFile);
    }

    public static Typeface load(Context context, String fontFile) {
        return loadTypeface(context, fontFile);
    }

    public static void load(Context context, TextView view, String fontFile) {
        Typeface typeface = loadTypeface(context, fontFile);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public static void applyFont(Context context, TextView view, String fontFile) {
        load(context, view, fontFile);
    }
}
