package unnamed;

import android.content.Context;
import android.util.TypedValue;

/** Converts density-independent pixels to pixels on the context's display. */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int toPixels(Context context, float dp) {
        return Math.round(dpToPx(context, dp));
    }
}
