package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download progress arc on a game tile (layout gameprogressarc_widget): an arc control that
 * takes its progress as a fraction from 0 to 1.
 */
public class GameProgressControl extends ProgressArcControl
{
    public GameProgressControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GameProgressControl(Context context)
    {
        super(context);
    }

    public void setProgress(float fraction)
    {
        setValueRange(0, 0, 100, 0);
        setValue(0, Math.round(fraction * 100));
    }
}
