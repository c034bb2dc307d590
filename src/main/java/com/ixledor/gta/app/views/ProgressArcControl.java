/*
 * Draws a progress arc as a View by handing all state and drawing to a ProgressRing. Setters pass
 * values to the ring and invalidate the view. ValueSink callbacks let a binding layer drive it by
 * range, value and visibility. onDraw keeps requesting frames while the ring's draw call returns
 * true.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ProgressRing;
import unnamed.ValueSink;

public class ProgressArcControl  extends View implements ValueSink
{
    private ProgressRing    arc;

    public ProgressArcControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initArc();
    }

    public ProgressArcControl(Context context)
    {
        super(context);
        initArc();
    }

    private void initArc()
    {
        arc = new ProgressRing();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // A true result from draw asks for another frame, so the view redraws until the ring
        // returns false.
        if (arc.draw(canvas)) {
            this.invalidate();
        }
    }

    @Override
    protected void onMeasure(int wms, int hms)
    {
        int  h = getSuggestedMinimumHeight();
        int  w = getSuggestedMinimumWidth();

        w = resolveSizeAndState(w + getPaddingLeft() + getPaddingRight(), wms, 1);
        h = resolveSizeAndState(h + getPaddingTop() + getPaddingBottom(), hms, 0);
        setMeasuredDimension(w, h);
    }

    public void setAngles(int a0, int a1)
    {
        arc.setAngles(a0, a1);
        this.invalidate();
    }

    public void setColors(int startColor, int endColor)
    {
        arc.setColors(startColor, endColor);
        this.invalidate();
    }

    public void setOutline(double strokeRatio, int fillColor)
    {
        arc.setTrackWidth(strokeRatio, fillColor);
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int owd, int ohd)
    {
        super.onSizeChanged(w, h, owd, ohd);
        // The gradient is sized to the new view bounds; it is not invalidated here, since a size
        // change brings its own layout and draw.
        arc.setGradientSize(w, h);
    }

    public void setThickness(double thicknessRatio)
    {
        arc.setStrokeRatio(thicknessRatio);
        this.invalidate();
    }

    @Override
    public void setValueRange(int listResId, int min, int max, int ignored)
    {
        // The fourth argument is ignored, and the range is not invalidated, so it shows on the
        // next draw, such as one started by setValue.
        arc.setRange(min, max);
    }

    @Override
    public void setValue(int listResId, int value)
    {
        arc.setTargetValue(value);
        this.invalidate();
    }

    @Override
    public void setVisible(int listResId, boolean visible)
    {
        // GONE, not INVISIBLE, so a hidden arc also gives up its layout space.
        this.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
