/*
 * Draws a loading spinner from the progress-wheel bitmap. Two copies rotate and pulse in scale,
 * out of phase, on a cycle that repeats every 2 seconds of wall-clock time. The motion shows only
 * if the caller draws repeatedly. When the drawable is not a BitmapDrawable, nothing is drawn and
 * both size getters return 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import resources.R;

public class SpinnerDrawable {
    private final Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private final Paint paint;

    public SpinnerDrawable(Context context) {
        Drawable drawable = ActivityDrawableCache.getInstance().getDrawable(context, R.drawable.generic_progress_wheel);
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : null;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public void drawSpinner(Canvas canvas, float centerX, float centerY, float minX, float minY) {
        if(bitmap == null || canvas == null) {
            return;
        }
        long time = System.currentTimeMillis() % 2000;
        double t = time / 2000d;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // minX and minY cap the display size: the bitmap shrinks to fit but never grows. A 64 px
        // bitmap with minX 32 gets an extra scale of 0.5.
        float displayWidth = Math.min(minX, w);
        float displayHeight = Math.min(minY, h);
        float additionalScaleX = displayWidth / w;
        float additionalScaleY = displayHeight / h;

        // two overlapping copies, phase-shifted, pulsing in scale while rotating
        for(int i = 0; i < 2; i++) {
            // The second copy is offset by 2 radians, about 115 degrees.
            float time2 = (float) (2 * t * Math.PI + i * 2);
            // The pulse keeps scale between 0.5 and 1.0.
            float scale = (float) (0.75f + Math.sin(time2) * 0.25f);
            matrix.reset();
            // The bitmap is centered on the origin first, so the rotation and scale act about its
            // middle before it moves to the center point.
            matrix.setTranslate(-w / 2f, -h / 2f);
            matrix.postRotate((float) (time2 * 180f / Math.PI));
            matrix.postScale(scale * additionalScaleX, scale * additionalScaleY);
            matrix.postTranslate(centerX, centerY);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public int getBitmapWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getBitmapHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }
}
