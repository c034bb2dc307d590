/*
 * A TextView that paints its text in several passes over the same canvas. The passes are an outer
 * stroke, plain drop shadows, a bitmap foreground clipped to the glyphs, the fill in an enabled or
 * disabled colour, an inner stroke, a shader pass, and blurred shadows built in an offscreen
 * bitmap. Styling comes from XML attributes in loadAttributes or from the setters. Each pass
 * changes the shared TextPaint, text colour or shadow layer and then calls the base onDraw.
 * Because those setters would normally request a redraw or layout, onDraw suspends such requests
 * and freezes the compound paddings until it finishes. Offscreen bitmaps are reused per view size.
 */
package com.rennonex.app.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatTextView;

import com.rennonex.app.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AdvancedTextViewControl extends AppCompatTextView {

    /**
     * Drop shadows that use the paint's shadow layer; each one costs a full base draw.
     */
    private ArrayList<TextShadow> shadows;
    /**
     * Shadows built by blurring in the offscreen bitmap. Any entry present at the end of
     * loadAttributes switches the view to a software layer.
     */
    private ArrayList<TextShadow> blurShadows;
    /**
     * Outer stroke colour while enabled; null skips the outer stroke pass while enabled.
     */
    private Integer enabledOuterStrokeColor;
    private float outerStrokeWidth;
    private Paint.Join strokeJoin = Paint.Join.MITER;
    private float strokeMiter;
    /**
     * Inner stroke colour while enabled; null skips the inner stroke pass while enabled.
     */
    private Integer enabledStrokeColor;
    private float strokeWidth;
    private Shader shader;
    /**
     * Offscreen canvas and bitmap pairs keyed by the view size, written as width x height in
     * pixels.
     */
    private WeakHashMap<String, Pair<Canvas, Bitmap>> bitmapCache;
    /**
     * The offscreen pair chosen by prepareOffscreenCanvas for the current size. It is separate
     * from the canvas that onDraw receives.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    private Drawable foregroundDrawable;
    private Paint.Join outerStrokeJoin = Paint.Join.MITER;
    private float outerStrokeMiter;
    private Integer enabledTextColor;
    private Integer disabledTextColor;

    private Integer disabledStrokeColor;
    private Integer disabledOuterStrokeColor;

    /**
     * Chosen at the start of each onDraw from the enabled state.
     */
    private Integer activeStrokeColor;
    private Integer activeOuterStrokeColor;

    /**
     * Compound paddings captured by suspendInvalidation in left, right, top, bottom order. The
     * padding getters return these while invalidation is suspended.
     */
    private int[] paddings;

    private boolean invalidationSuspended = false;

    public AdvancedTextViewControl(Context context) {
        super(context);
        // With no attributes, only the default colours and empty shadow lists are set.
        loadAttributes(null);
    }

    public AdvancedTextViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public AdvancedTextViewControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadAttributes(AttributeSet attrs) {
        // New lists drop any shadows added before a repeated call, while the bitmap cache survives
        // it.
        shadows = new ArrayList<>();
        blurShadows = new ArrayList<>();
        if (bitmapCache == null) {
            bitmapCache = new WeakHashMap<String, Pair<Canvas, Bitmap>>();
        }

        // Defaults are a white fill when enabled and gray fill and strokes when disabled. The
        // enabled stroke colours stay null, so no stroke is drawn while enabled unless one is
        // configured.
        enabledTextColor = Color.WHITE;
        disabledTextColor = Color.GRAY;
        disabledStrokeColor = Color.GRAY;
        disabledOuterStrokeColor = Color.GRAY;

        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.MagicTextView);

            String fontName = a.getString(R.styleable.MagicTextView_uxFont);
            if (fontName != null) {
                // The font name becomes an asset path, so a name such as Bold loads
                // fonts/Bold.ttf.
                String path = String.format("fonts/%s.ttf", fontName);
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), path);
                setTypeface(typeface);
            }
            if (a.hasValue(R.styleable.MagicTextView_uxInnerForegroundDrawable)) {
                Drawable d = a.getDrawable(R.styleable.MagicTextView_uxInnerForegroundDrawable);
                if (d != null) {
                    setForegroundDrawable(d);
                } else {
                    setTextColor(a.getColor(R.styleable.MagicTextView_uxInnerForegroundDrawable, Color.BLACK));
                }
            }
            if (a.hasValue(R.styleable.MagicTextView_uxBlurShadowColor)) {
                addBlurShadow(a.getDimensionPixelSize(R.styleable.MagicTextView_uxBlurShadowRadius, 0),
                        a.getDimensionPixelOffset(6, 0),
                        a.getDimensionPixelOffset(7, 0),
                        a.getColor(R.styleable.MagicTextView_uxBlurShadowColor, Color.BLACK));
            }
            if (a.hasValue(R.styleable.MagicTextView_uxShadowColor)) {
                addShadow(a.getDimensionPixelSize(R.styleable.MagicTextView_uxShadowRadius, 0),
                        a.getDimensionPixelOffset(10, 0),
                        a.getDimensionPixelOffset(11, 0),
                        a.getColor(R.styleable.MagicTextView_uxShadowColor, Color.BLACK));
            }
            // Join values 0, 1 and 2 select miter, bevel and round. Any other value keeps the
            // current join, which starts as miter.
            switch (a.getInt(R.styleable.MagicTextView_uxOuterStrokeJoin, 0)) {
                case 0:
                    outerStrokeJoin = Paint.Join.MITER;
                    break;
                case 1:
                    outerStrokeJoin = Paint.Join.BEVEL;
                    break;
                case 2:
                    outerStrokeJoin = Paint.Join.ROUND;
                    break;
            }
            switch (a.getInt(R.styleable.MagicTextView_uxStrokePaintJoin, 0)) {
                case 0:
                    strokeJoin = Paint.Join.MITER;
                    break;
                case 1:
                    strokeJoin = Paint.Join.BEVEL;
                    break;
                case 2:
                    strokeJoin = Paint.Join.ROUND;
                    break;
            }
            // Miter limits are read as pixel dimensions, and only when present; otherwise they
            // stay at 0.
            if (a.hasValue(R.styleable.MagicTextView_uxOuterStrokeMitre)) {
                outerStrokeMiter = a.getDimensionPixelSize(R.styleable.MagicTextView_uxOuterStrokeMitre, 10);
            }
            if (a.hasValue(R.styleable.MagicTextView_uxStrokePaintMitre)) {
                strokeMiter = a.getDimensionPixelSize(R.styleable.MagicTextView_uxStrokePaintMitre, 10);
            }
            // A stroke colour both switches the stroke pass on and causes its width to be read,
            // which defaults to 1 pixel.
            if (a.hasValue(R.styleable.MagicTextView_uxStrokePaintColor)) {
                strokeWidth = a.getDimensionPixelSize(R.styleable.MagicTextView_uxStrokePaintSize, 1);
                enabledStrokeColor = a.getColor(R.styleable.MagicTextView_uxStrokePaintColor, Color.BLACK);
            }
            if (a.hasValue(R.styleable.MagicTextView_uxOuterStrokeColor)) {
                outerStrokeWidth = a.getDimensionPixelSize(R.styleable.MagicTextView_uxOuterStrokeSize, 1);
                enabledOuterStrokeColor = a.getColor(R.styleable.MagicTextView_uxOuterStrokeColor, Color.BLACK);
            }
            if (a.hasValue(R.styleable.MagicTextView_uxEnabledTextColor)) {
                enabledTextColor = a.getColor(R.styleable.MagicTextView_uxEnabledTextColor, Color.BLACK);
            }

            if (a.hasValue(R.styleable.MagicTextView_uxDisabledTextColor)) {
                disabledTextColor = a.getColor(R.styleable.MagicTextView_uxDisabledTextColor, Color.BLACK);
            }
            if (a.hasValue(R.styleable.MagicTextView_uxDisabledStrokeColor)) {
                disabledStrokeColor = a.getColor(R.styleable.MagicTextView_uxDisabledStrokeColor, Color.BLACK);
            }
            if (a.hasValue(R.styleable.MagicTextView_uxDisabledOuterStrokeColor)) {
                disabledOuterStrokeColor = a.getColor(R.styleable.MagicTextView_uxDisabledOuterStrokeColor, Color.BLACK);
            }
            a.recycle();
        }

        // The software layer is chosen only for blur shadows or a foreground drawable set from
        // attributes. Later calls to the setters do not change the layer type.
        if (blurShadows.size() > 0 || foregroundDrawable != null) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Sets the enabled outer stroke and forces round joins. The disabled outer colour stays as
     * configured.
     */
    public void setOuterStroke(int enabledColor, float size) {
        outerStrokeWidth = size;
        enabledOuterStrokeColor = enabledColor;
        outerStrokeJoin = Paint.Join.ROUND;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    @Deprecated
    public void setStroke(float width, int color, Paint.Join cap, float miter) {
        strokeWidth = width;
        activeStrokeColor = color;
        strokeJoin = cap;
        strokeMiter = miter;
    }

    @Deprecated
    public void setStroke(float width, int color) {
        setStroke(width, color, Paint.Join.MITER, 10);
    }

    public void addShadow(float radius, float dx, float dy, int color) {
        // A zero radius becomes 0.0001 because setShadowLayer removes the shadow layer when the
        // radius is 0.
        if (radius == 0) {
            radius = 0.0001f;
        }
        shadows.add(new TextShadow(radius, dx, dy, color));
    }

    public void addBlurShadow(float radius, float dx, float dy, int color) {
        // A zero radius becomes 0.0001 because BlurMaskFilter, which onDraw builds from this
        // radius, rejects a radius of 0.
        if (radius == 0) {
            radius = 0.0001f;
        }
        blurShadows.add(new TextShadow(radius, dx, dy, color));
    }

    public void clearShadows() {
        // Only plain shadows are cleared; blur shadows remain.
        shadows.clear();
    }

    public void setForegroundDrawable(Drawable d) {
        foregroundDrawable = d;
    }

    public Drawable getForegroundDrawable() {
        // Falls back to a ColorDrawable of the current text colour, so callers get a drawable
        // while the field stays null.
        Drawable result = foregroundDrawable;
        if (result == null) {
            result = new ColorDrawable(this.getCurrentTextColor());
        }
        return result;
    }

    /**
     * Kept as fields so each draw reuses them instead of allocating.
     */
    private final Rect clipBounds = new Rect();
    private final PorterDuffXfermode srcAtopXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    @Override
    public void onDraw(Canvas canvas) {

        // The text colour, background and compound drawables are saved here because the passes
        // overwrite them; they are restored at the end.
        int color = getCurrentTextColor();
        Drawable bg = getBackground();
        Drawable[] drawables = getCompoundDrawables();

        activeOuterStrokeColor = isEnabled() ? enabledOuterStrokeColor : disabledOuterStrokeColor;
        activeStrokeColor = isEnabled() ? enabledStrokeColor : disabledStrokeColor;

        // Must come before the first setter. It snapshots the paddings while the compound
        // drawables are still present, so the text keeps its offset after they are cleared below.
        suspendInvalidation();

        // Outer stroke pass: the text is stroked at outerStrokeWidth in the active outer colour,
        // then the paint goes back to fill style.
        if (activeOuterStrokeColor != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(outerStrokeJoin);
            paint.setStrokeMiter(outerStrokeMiter);
            setTextColor(activeOuterStrokeColor);
            paint.setStrokeWidth(outerStrokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(color);
        } else {
            super.onDraw(canvas);
        }

        // Clearing the compound drawables stops later base draws from painting the icons again.
        // They are put back near the end.
        setCompoundDrawables(null, null, null, null);

        for (TextShadow shadow : shadows) {
            setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
            super.onDraw(canvas);
        }

        // A radius of 0 removes the shadow layer, so the passes after this one have no shadow.
        setShadowLayer(0, 0, 0, 0);
        setTextColor(color);

        // The text is drawn into the offscreen bitmap, and the drawable is painted over it with
        // SRC_ATOP so it shows only on glyph pixels. The result is copied to the screen, and the
        // bitmap is cleared for its next use. Only a BitmapDrawable takes this path.
        if (foregroundDrawable != null && foregroundDrawable instanceof BitmapDrawable) {
            prepareOffscreenCanvas();
            super.onDraw(this.canvas);
            ((BitmapDrawable) foregroundDrawable).getPaint().setXfermode(srcAtopXfermode);
            canvas.getClipBounds(clipBounds);
            foregroundDrawable.setBounds(clipBounds);
            foregroundDrawable.draw(this.canvas);
            canvas.drawBitmap(bitmap, 0, 0, null);
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // With an outer stroke, the text is filled again in its saved colour on top of the stroke.
        if (activeOuterStrokeColor != null) {
            setTextColor(color);
            super.onDraw(canvas);
        }


        // The main fill uses the internal enabled or disabled colour rather than the colour set
        // through setTextColor.
        if (isEnabled()) {
            super.setTextColor(enabledTextColor);
        } else {
            super.setTextColor(disabledTextColor);
        }
        super.onDraw(canvas);

        // The inner stroke is drawn after the fill, so it sits over the glyph edges.
        if (activeStrokeColor != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            setTextColor(activeStrokeColor);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(color);
        }
        // The shader pass draws the text once more and then restores the paint's earlier shader.
        if (shader != null) {
            TextPaint paint = getPaint();
            Shader originalShader = paint.getShader();
            paint.setShader(shader);
            super.onDraw(canvas);
            paint.setShader(originalShader);
        }

        // For each blur shadow, the text is drawn in the shadow colour offscreen. A blurred black
        // copy shifted by dx, dy is then erased from it with DST_OUT. What remains is drawn onto
        // the screen canvas.
        if (blurShadows.size() > 0) {
            prepareOffscreenCanvas();
            TextPaint paint = getPaint();
            for (TextShadow shadow : blurShadows) {
                setTextColor(shadow.color);
                super.onDraw(this.canvas);
                setTextColor(Color.BLACK);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                paint.setMaskFilter(new BlurMaskFilter(shadow.radius, BlurMaskFilter.Blur.NORMAL));
                this.canvas.save();
                this.canvas.translate(shadow.dx, shadow.dy);
                super.onDraw(this.canvas);
                this.canvas.restore();
                canvas.drawBitmap(bitmap, 0, 0, null);
                this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // Resetting the transfer mode and mask filter keeps the next shadow and later
                // draws unaffected.
                paint.setXfermode(null);
                paint.setMaskFilter(null);
                setTextColor(color);
                setShadowLayer(0, 0, 0, 0);
            }
        }

        if (drawables != null) {
            // Restoring with intrinsic bounds resets each drawable's bounds to its own size.
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        setBackgroundDrawable(bg);
        setTextColor(color);

        // Runs last. Layout and invalidation requests made during the draw were dropped, not
        // queued.
        resumeInvalidation();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void prepareOffscreenCanvas() {
        String key = String.format("%dx%d", getWidth(), getHeight());
        Pair<Canvas, Bitmap> canvasPair = bitmapCache.get(key);
        if (canvasPair != null) {
            canvas = canvasPair.first;
            bitmap = canvasPair.second;
        } else {
            canvas = new Canvas();
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);

            bitmapCache.put(key, new Pair<Canvas, Bitmap>(canvas, bitmap));
        }

    }

    public void suspendInvalidation() {
        // The paddings are stored before the flag is set, because the padding getters read this
        // array once the flag is true.
        paddings = new int[]{getCompoundPaddingLeft(), getCompoundPaddingRight(), getCompoundPaddingTop(),
                getCompoundPaddingBottom()};
        invalidationSuspended = true;
    }

    public void resumeInvalidation() {
        invalidationSuspended = false;
    }

    @Override
    public void requestLayout() {
        // While suspended, the layout request is dropped rather than deferred.
        if (!invalidationSuspended) {
            super.requestLayout();
        }
    }

    @Override
    public void postInvalidate() {
        if (!invalidationSuspended) {
            super.postInvalidate();
        }
    }

    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        if (!invalidationSuspended) {
            super.postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    public void invalidate() {
        if (!invalidationSuspended) {
            super.invalidate();
        }

    }

    @Override
    public void invalidate(Rect dirty) {
        if (!invalidationSuspended) {
            super.invalidate(dirty);
        }

    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (!invalidationSuspended) {
            super.invalidate(l, t, r, b);
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        // While suspended, returns the value captured before the drawables were cleared.
        return !invalidationSuspended ? super.getCompoundPaddingLeft() : paddings[0];
    }

    @Override
    public int getCompoundPaddingRight() {
        return !invalidationSuspended ? super.getCompoundPaddingRight() : paddings[1];
    }

    @Override
    public int getCompoundPaddingTop() {
        return !invalidationSuspended ? super.getCompoundPaddingTop() : paddings[2];
    }

    @Override
    public int getCompoundPaddingBottom() {
        return !invalidationSuspended ? super.getCompoundPaddingBottom() : paddings[3];
    }

    /**
     * Sets both the enabled and disabled fill colours; the change shows on the next draw.
     */
    public void setInternalTextColors(int color) {
        disabledTextColor = color;
        enabledTextColor = color;
    }

    /**
     * Returns only the enabled fill colour.
     */
    public int getInternalTextColor() {
        return enabledTextColor;
    }

    /**
     * Holds one shadow: a blur radius, an offset in pixels, and a packed colour.
     */
    public static class TextShadow {
        float radius;
        float dx;
        float dy;
        int color;

        public TextShadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }
}
