/*
 * Loads a dynamic-theme image from "dynamic_theme/" plus the element name, trying .webp, .jpg and
 * .png in that order and returning the first that loads. Any exception for one extension just
 * moves on to the next, and null comes back if all three fail. Given a destination drawable, the
 * image is sampled near the drawable's size and then redrawn to an exact size. Without a drawable,
 * it is loaded at scale 1.0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

// Loads a bitmap of the dynamic theme, trying several file extensions
public class ThemeBitmapLoader {

    private static final String DYNAMIC_THEME = "dynamic_theme/";
    private static final String[] extensions = {".webp", ".jpg", ".png"};

    public static Bitmap loadThemeBitmap(Context c, String element, BitmapDrawable destinationDrawable) {
        // try different file format extensions
        for (String extension : extensions) {
            try {
                Bitmap bitmap = loadBitmapWithExtension(destinationDrawable, element, extension);
                if (bitmap != null) return bitmap;
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    private static Bitmap loadBitmapWithExtension(BitmapDrawable destinationDrawable, String element, String extension) {
        if (destinationDrawable != null) {
            String resourceString = DYNAMIC_THEME + element + extension;
            Bitmap scaledBitmap = BitmapLoader.loadSampled(resourceString, destinationDrawable.getIntrinsicWidth(), destinationDrawable.getIntrinsicHeight());
            if (scaledBitmap != null) {
                // The target size is intrinsic width by minimum height, while sampling used
                // intrinsic width by intrinsic height. The intermediate bitmap is recycled once it
                // has been drawn into the new one.
                Bitmap bitmap = scaleBitmap(scaledBitmap, destinationDrawable.getIntrinsicWidth(), destinationDrawable.getMinimumHeight());
                scaledBitmap.recycle();
                return bitmap;
            }
            return null;
        } else {
            return BitmapLoader.loadScaled(DYNAMIC_THEME + element + extension, 1.0f);
        }
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int intrinsicWidth, int minimumHeight) {
        if (bitmap != null) {
            Bitmap b = Bitmap.createBitmap(intrinsicWidth, minimumHeight, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(b);
            Matrix m = new Matrix();
            // Width and height are scaled independently, so aspect ratio is not kept; e.g. 400x300
            // into 200x200 gives factors 0.5 and about 0.667.
            m.setScale((float) intrinsicWidth / bitmap.getWidth(), (float) minimumHeight / bitmap.getHeight());
            cv.drawBitmap(bitmap, m, new Paint());
            return b;
        }
        return bitmap;
    }


    public static String getThemeDirectory() {
        return DYNAMIC_THEME;
    }
}
