/*
 * Software Renderer that draws bitmaps from the shared TextureCache onto an Android Canvas given
 * through setCanvas. Each draw looks up a BitmapDrawable by texture index and sets the shared
 * Paint's alpha from a 0..1 value. It then draws either into a destination rectangle or through a
 * Matrix filled from an ArrayFiller. The paint, rectangles, matrix and value arrays are reused
 * across calls, so their state carries from one draw to the next. Every draw method uses the
 * canvas without a null check, so setCanvas must come first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * Renderer implementation which performs software rendering via a canvas.
 */
public class CanvasRenderer implements Renderer {

    /**
     * Shared additive xfermode that blendModeToXfermode hands out for BlendMode.Add.
     */
    public static PorterDuffXfermode ADD_MODE = new PorterDuffXfermode(PorterDuff.Mode.ADD);

    // target canvas, set via setCanvas()
    private Canvas canvas;

    /**
     * One paint serves every draw; drawImageRegion never resets the xfermode, so it draws with
     * whatever the last drawTransformed set.
     */
    private final Paint paint; // drawing paint
    private final Context context;

    // cached instances
    Rect srcRect = new Rect(); // cached instance to avoid new Rectangle each loop
    /**
     * Overwritten by each drawImageRegion call.
     */
    RectF dstRect = new RectF(0, 0, 1, 1); // cached instance to avoid new Rectangle each loop
    /**
     * Refilled by applyTransform before each transformed draw.
     */
    Matrix matrix = new Matrix();

    /**
     * Reused by drawClipped to hold the clip as a RectF.
     */
    private RectF clipBounds = new RectF(); // clip bounds

    /**
     * Creates new canvas renderer for the given context.
     * @param context app context
     */
    public CanvasRenderer(Context context) {
        this.context = context;

        paint = new Paint();
        // Anti-aliasing and bitmap filtering smooth bitmaps that are scaled or rotated.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * @see Renderer#drawImage(int, double, double, double, double, double)
     */
    @Override
    public void drawImage(int textureId, double x, double y, double width, double height, double brightness) {
        drawImageRegion(textureId, x, y, width, height, null, brightness);
    }

    /**
     * @see Renderer#drawImageRegion(int, double, double, double, double, FloatRect, double)
     */
    @Override
    public void drawImageRegion(int textureId, double x, double y, double width, double height, FloatRect region,
                                double alpha) {

        BitmapDrawable drawable = getDrawable(textureId);
        // An unknown index gives a null drawable, and then nothing is drawn.
        if(drawable == null)
            return;

        paint.setColor(Color.WHITE);
        // The 0..1 alpha becomes 0..255 by truncation, e.g. 0.5 gives 127.5, cast to 127.
        paint.setAlpha((int) (alpha * 255.0));

        // The right and bottom edges are position plus size, e.g. x 10 and width 20 give left 10,
        // right 30.
        dstRect.set((float) x, (float) y, (float) (x + width), (float) (y + height));

        Bitmap src = drawable.getBitmap();

        // abort if bitmap instance is not available or already recycled
        if(src == null || src.isRecycled())
            return;

        if(region != null) {
            int texW = src.getWidth();
            int texH = src.getHeight();

            // The region is relative, so it is scaled by the bitmap's pixel size, e.g. left 0.25
            // on a 200-wide bitmap gives 50.
            srcRect.set((int) (region.left * texW), (int) (region.top * texH),
                    (int) (region.right * texW), (int) (region.bottom * texH));
        } else {
            // Without a region the whole bitmap is drawn.
            srcRect.set(0, 0, src.getWidth(), src.getHeight());
        }

        // drawBitmap scales the source rectangle to fill dstRect.
        canvas.drawBitmap(src, srcRect, dstRect, paint);
    }

    /**
     * @see Renderer#drawTransformed(int, ArrayFiller, double, BlendMode)
     */
    @Override
    public void drawTransformed(int textureId, ArrayFiller transform, double alpha, BlendMode blendMode) {
        BitmapDrawable drawable = getDrawable(textureId);
        if(drawable == null)
            return;

        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (alpha * 255.0));
        // Blend and null both map to null, which clears the paint's xfermode back to normal
        // source-over drawing.
        paint.setXfermode(blendModeToXfermode(blendMode));

        // The matrix is rebuilt before the bitmap check, so it changes even when the draw is then
        // aborted.
        applyTransform(transform);

        Bitmap src = drawable.getBitmap();

        // abort if bitmap instance is not available or already recycled
        if(src == null || src.isRecycled())
            return;

        canvas.drawBitmap(src, matrix, paint);
    }

    /**
     * Converts given BlendMode to a PorterDuffXfermode. Returns ADD_MODE for Add and null otherwise.
     *
     * @param blendMode blend mode
     * @return xfermode
     */
    PorterDuffXfermode blendModeToXfermode(BlendMode blendMode) {
        // A null mode draws the same way as Blend.
        if(blendMode == null)
            return null;

        switch(blendMode) {
            case Add:
                return ADD_MODE;
        }

        return null;
    }

    /**
     * @see Renderer#drawClipped(int, ArrayFiller, FloatRect, double, BlendMode)
     */
    @Override
    public void drawClipped(int textureId, ArrayFiller transform, FloatRect clip, double alpha, BlendMode blendMode) {

        // Save and restore confine the clip to this one draw; without the restore, later draws
        // would stay clipped.
        canvas.save();
        clipBounds.set(clip.left, clip.top, clip.right, clip.bottom);
        canvas.clipRect(clipBounds);
        drawTransformed(textureId, transform, alpha, blendMode);
        canvas.restore();
    }

    /**
     * @see Renderer#drawSprite(int, double, double, double, double, double, double, double, double)
     */
    @Override
    public void drawSprite(int textureId, double x, double y, double width, double height, double rotation,
                           double offsetX, double offsetY, double brightness) {

        // Requires a loaded index: TextureCache returns null for an unknown one, and its fields
        // are read here without a check.
        Size imageSize = getSize(textureId);
        double imgW = imageSize.width;
        double imgH = imageSize.height;
        double w = width;
        double h = height;
        // Offsets are scaled by draw size over image size, e.g. offsetX 10, width 100, image width
        // 50 give sX 20.
        double sX = offsetX * w / imgW;
        double sY = offsetY * h / imgH;

        // Resets the reused transform builder, chains the steps, and passes the result to
        // drawTransformed with brightness as alpha and no blend mode.
        drawTransformed(textureId, transform.reset().
                scale(-imageSize.width / 2, -imageSize.height / 2).
                translate(sX, sY).
                rotate(rotation).
                scale(w / 2 + x, h / 2 + y).
                getMatrix(), brightness, null);
    }

    /**
     * Returns 0 when there is no drawable or no bitmap; TextureCache uses this to record entry
     * sizes.
     */
    public static int getBitmapWidth(BitmapDrawable d) {
        if(d == null)
            return 0;

        Bitmap bmp = d.getBitmap();
        if(bmp == null)
            return 0;

        return bmp.getWidth();
    }

    /**
     * Returns 0 in the same cases as getBitmapWidth.
     */
    public static int getBitmapHeight(BitmapDrawable d) {
        if(d == null)
            return 0;

        Bitmap bmp = d.getBitmap();
        if(bmp == null)
            return 0;

        return bmp.getHeight();
    }

    protected BitmapDrawable getDrawable(int textureId) {
        // Delegates to the singleton cache, which returns null for an out-of-range index.
        return TextureCache.getInstance().getDrawable2(textureId);
    }

    // reusable transform builder
    TransformBuilder transform = new TransformBuilder();
    /**
     * Nine entries hold a 3x3 matrix in row order, as the Renderer interface lays out.
     */
    double[] matrixValues = new double[9];
    float[] floatMatrix = new float[9];

    private void applyTransform(ArrayFiller transform) {
        transform.fill(matrixValues);

        // Matrix.setValues takes floats, so each double is narrowed.
        for(int i = 0; i < matrixValues.length; i++) {
            floatMatrix[i] = (float) matrixValues[i];
        }

        matrix.setValues(floatMatrix);
    }

    @Override
    public int getImageIndex(String name) {
        // Returns the cached index if the name is already loaded; otherwise it loads the image and
        // appends it.
        return TextureCache.getInstance().loadImage(name, context);
    }

    @Override
    public Size getSize(int index) {
        return TextureCache.getInstance().getSize(index);
    }

    @Override
    public int getWidth() {
        // Returns 0 until a canvas has been set.
        return canvas != null ? canvas.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return canvas != null ? canvas.getHeight() : 0;
    }

    public void setCanvas(Canvas canvas) {
        // Must be called before any draw method.
        this.canvas = canvas;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Animation.stop calls this; here it does nothing.
     */
    @Override
    public void reset() {

    }


}
