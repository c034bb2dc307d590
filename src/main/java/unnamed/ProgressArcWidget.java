/*
 * Wraps an inflated arc view and forwards each progress-widget setting to it, reading the view
 * back through a cast on every call. Only the stroke width is adjusted on the way; the other
 * values pass through as given.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixledor.gta.app.views.ProgressArcControl;

import resources.R;

public class ProgressArcWidget extends ViewWidget implements ProgressWidget
{
    public ProgressArcWidget(Context context)
    {
        super(LayoutInflater.from(context).inflate(R.layout.progressarc_widget, null));
    }

    ProgressArcControl getArcControl()
    {
        return (ProgressArcControl)view;
    }

    @Override
    public void setProgressRange(int startAngle, int angleRange)
    {
        getArcControl().setAngles(startAngle, angleRange);
    }

    @Override
    public void setStrokeWidth(double thickness)
    {
        // Thickness is clamped to the range 0 to 1 before it reaches the control, so 1.4 becomes 1
        // and -0.2 becomes 0.
        getArcControl().setThickness(Math.min(Math.max(0, thickness), 1));
    }

    @Override
    public void setColors(int startColor, int endColor)
    {
        getArcControl().setColors(startColor, endColor);
    }

    @Override
    public void setStrokeWidthAndColor(double width, int color)
    {
        // Unlike setStrokeWidth, this width is passed on without clamping.
        getArcControl().setOutline(width, color);
    }

    @Override
    public void setProgress(int value)
    {
        getArcControl().setValue(-1, value);
    }

}
