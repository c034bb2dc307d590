/*
 * Draws an animated progress ring on a Canvas. When setTrackWidth has given a positive width, an
 * outer arc is drawn first. The track arc's sweep is the value's fraction of the range times the
 * configured sweep angle. setTargetValue starts a 500 ms eased interpolation, and draw advances
 * it, returning true while it runs so the caller keeps redrawing. The angles, colors and gradient
 * size feed a sweep-gradient shader on the track paint. Geometry uses the set bounds, or the whole
 * canvas when there are none.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

public class ProgressRing {
    private static final long VALUE_INTERPOLATION_DURATION_IN_MILLISECONDS = 500;
    private float currentValue = 0;
    private int minValue;
    private int maxValue;
    private float targetValue;
    private long animStartTime;
    private float animStartValue;
    private int startAngle = 0;
    private float sweepAngle;
    private int startColor = Color.YELLOW;
    private int endColor;
    private Paint trackPaint;
    private Paint arcPaint;
    private RectF arcBounds;
    private int arcColor = Color.WHITE;
    private double strokeOffset = 0;
    private double strokeRatio = 0.05;
    private WidgetRect bounds;
    private int gradientWidth;
    private int gradientHeight;

    public ProgressRing() {
        maxValue = 100;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.WHITE);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAlpha(204);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAlpha(204);
        arcBounds = new RectF();
    }

    public boolean draw(Canvas canvas) {
        int width = bounds != null ? (int)bounds.width : canvas.getWidth();
        int height = bounds != null ? (int)bounds.height : canvas.getHeight();
        // Runs before t is computed, so the fraction uses this frame's interpolated value.
        boolean animationLoop = updateAnimation();
        float size = Math.min(width, height);
        // With range 0..100 and a current value of 25, t is 0.25, so a 360 degree sweep draws 90
        // degrees.
        float t = (currentValue - minValue) / (maxValue - minValue);
        float arcStroke = 0;
        float trackStroke = 0;
        if(strokeOffset > 0) {
            // Example: size 200, ratio 0.05 and width 0.02 give (0.025+0.02)*200 = 9.
            arcStroke = (float) ((strokeRatio / 2d + strokeOffset) * size);
            arcPaint.setStrokeWidth(arcStroke);
            float arcSize = (size - arcStroke) / 2f;
            arcBounds.set(-arcSize, -arcSize, arcSize, arcSize);
            if(bounds != null) {
                arcBounds.offset((float)bounds.getCenterX(), (float)bounds.getCenterY());
            }
            else {
                arcBounds.offset(width / 2f, height / 2f);
            }

            float arcSweepAngle = t * sweepAngle;
            // The angle covered by strokeOffset*size at this radius, halved and in degrees. The
            // arc starts that much early and its sweep grows by twice that, capped at 360.
            float arcStartOffset = (float)(strokeOffset * size / arcSize * 180 / Math.PI) * 0.5f;
            canvas.drawArc(arcBounds, startAngle - 90 - arcStartOffset, Math.min(arcSweepAngle + arcStartOffset * 2, 360), false, arcPaint);
            trackStroke = arcStroke;
        }

        float trackStrokeWidth = (float) (size * strokeRatio / 2);
        float trackOffsetRadiusStroke = arcStroke != 0 ? arcStroke : trackStrokeWidth;

        trackPaint.setStrokeWidth(trackStrokeWidth);
        trackPaint.setColor(startColor);

        // With an outer arc, the radius is pulled in by 1.5 of its stroke; otherwise by the track
        // stroke. Example: size 200, ratio 0.05 and no arc give (200-5)/2 = 97.5.
        float radius = (size - trackOffsetRadiusStroke - trackStroke / 2f) / 2f;
        arcBounds.set(-radius, -radius, radius, radius);
        if(bounds != null) {
            arcBounds.offset((float)bounds.getCenterX(), (float)bounds.getCenterY());
        }
        else {
            arcBounds.offset(width / 2f, height / 2f);
        }

        // This local holds the sweep length; this.startAngle below is the start, shifted by -90 so
        // zero points up rather than to the right.
        float startAngle = t * sweepAngle;
        canvas.drawArc(arcBounds, this.startAngle - 90, startAngle, false, trackPaint);
        return animationLoop;
    }

    private boolean updateAnimation()  {
        long delta = System.currentTimeMillis() - animStartTime;
        // The value eases from the previous target, not from the displayed value; after 500 ms it
        // snaps to the target.
        if(delta <= VALUE_INTERPOLATION_DURATION_IN_MILLISECONDS) {
            float time = delta / (float)VALUE_INTERPOLATION_DURATION_IN_MILLISECONDS;
            time = (float) Easing.ease(time, Easing.EasingType.Out);
            currentValue = animStartValue + (targetValue - animStartValue) * time;
            return true;
        }
        else {
            currentValue = targetValue;
            return false;
        }
    }

    public void setAngles(int startAngle, int endAngle) {
        this.startAngle = startAngle;
        sweepAngle = endAngle - startAngle;
        // Angles wrap: start 270 and end 90 give 180, and equal angles give a full 360.
        if(sweepAngle <= 0) sweepAngle += 360;
        updateShader();
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        updateShader();
    }

    public void setTrackWidth(double strokeWidth, int arcColor) {
        this.arcColor = arcColor;
        strokeOffset = strokeWidth;
        arcPaint.setColor(arcColor);
    }

    public void setGradientSize(int width, int height) {
        this.gradientWidth = width;
        this.gradientHeight = height;

        updateShader();
    }

    private void updateShader() {
        // A sweep gradient centered at half the gradient size, which may differ from the ring's
        // center computed in draw.
        if(startColor == endColor) {
            trackPaint.setColor(startColor);
            trackPaint.setShader(null);
        }
        else {
            int[] colors = {startColor, endColor};
            float[] positions = {0, sweepAngle / 360f};
            SweepGradient shader = new SweepGradient(0, 0, colors, positions);
            Matrix matrix = new Matrix();
            matrix.postRotate(startAngle - 90);
            matrix.postTranslate(gradientWidth / 2f, gradientHeight / 2f);
            shader.setLocalMatrix(matrix);
            trackPaint.setShader(shader);
        }
    }

    public void setStrokeRatio(double strokeRatio) {
        this.strokeRatio = strokeRatio;
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setTargetValue(int value) {
        animStartValue = targetValue;
        targetValue = value;
        animStartTime = System.currentTimeMillis();
    }

    public void setBounds(WidgetRect bounds) {
        this.bounds = bounds;
    }
}
