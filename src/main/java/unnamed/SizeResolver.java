/*
 * Applies a View.MeasureSpec to a desired size, using the same rule for width and height.
 */
package unnamed;

import android.view.View;

public class SizeResolver {

    public static int resolveWidth(int measureSpec, int size) {
        return resolveSize(measureSpec, size);
    }

    public static int resolveHeight(int measureSpec, int size) {
        return resolveSize(measureSpec, size);
    }

    public static int resolveSize(int measureSpec, int size) {

        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        // EXACTLY forces the spec size, and AT_MOST caps the desired size, e.g. AT_MOST 300 with
        // size 450 gives 300. UNSPECIFIED keeps the desired size.
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }
}
