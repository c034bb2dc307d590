/*
 * Static helpers that draw onto an Android Canvas: a bitmap region scaled into a destination
 * rectangle, text with an outline, and text with a drop shadow. The bitmap path reuses one source
 * rectangle and one destination rectangle held in static fields. They are created lazily on first
 * use and overwritten on every call. The two text helpers change the caller's TextPaint while
 * drawing and put back only some of its settings afterwards.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

public class CanvasDrawHelper {

    private static Rect srcRect;
    private static RectF dstRect;

    private static Paint paint = new Paint();

    public static void drawBitmap(final Canvas canvas, final Bitmap bitmap, final float x, final float y,
            final float width, final float height, final Paint paint) {

        // Normalized source corners 0,0 and 1,1 select the whole bitmap.
        drawBitmap(canvas, bitmap, x, y, width, height, 0, 0, 1, 1, paint);
    }


    public static void drawBitmap(final Canvas canvas, final Bitmap bitmap, final float x, final float y,
            final float width, final float height, final float srcX1, final float srcY1,
            final float srcX2, final float srcY2, final Paint paint) {

        // A recycled bitmap cannot be drawn, so the call returns without drawing anything.
        if (bitmap.isRecycled()) {
            return;
        }

        if (srcRect == null) {
            srcRect = new Rect();
        }

        if (dstRect == null) {
            dstRect = new RectF();
        }

        final int textureWidth =  bitmap.getWidth();
        final int textureHeight = bitmap.getHeight();

        // Source coordinates are fractions of the bitmap size, truncated to whole pixels; e.g.
        // srcX1 0.25 on a 200-pixel-wide bitmap gives a left edge of 50.
        srcRect.set(
                (int) (srcX1 * textureWidth),
                (int) (srcY1 * textureHeight),
                (int) (srcX2 * textureWidth),
                (int) (srcY2 * textureHeight)
        );

        // The destination is passed as origin plus size and converted to the left, top, right,
        // bottom form RectF uses, so the source region is stretched to width by height.
        dstRect.set(x, y, (x + width), (y + height));

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    public static void drawStrokedText(final Canvas canvas, String text, float x, float y, final int strokeColor,
            final int strokeWidth, final TextPaint paint) {

        // The original color is saved so the fill pass can use it after the outline has been drawn
        // in strokeColor.
        int color = paint.getColor();

        paint.setColor(strokeColor);
        Shader shader = paint.getShader();
        // The shader is cleared for the outline pass because it would otherwise override the
        // stroke color; it is put back for the fill.
        paint.setShader(null);

        paint.setColor(strokeColor);

        if (text == null) {
            text = "";
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeMiter(0);

        paint.setStrokeWidth(strokeWidth);

        // The outline is drawn first, so the fill drawn at the same position covers the inner half
        // of the stroke.
        canvas.drawText(text, x, y, paint);

        // Style is set to FILL rather than restored, and the stroke width, join and miter set
        // above stay on the paint after return.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setShader(shader);

        canvas.drawText(text, x, y, paint);
    }

    public static void drawShadowText(final Canvas canvas, String text, float x, float y, float offsetX, float offsetY,
            final int shadowColor, final float radius, final TextPaint paint) {

        paint.setShadowLayer(radius, offsetX, offsetY, shadowColor);

        if (text == null) {
            text = "";
        }

        canvas.drawText(text, x, y, paint);

        // The shadow is reset to none instead of restoring any shadow layer the paint carried
        // before the call.
        paint.setShadowLayer(0, 0, 0, 0);
    }
}
