package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress arc of a game tile: a ProgressArcControl over 0..100 that takes the progress as a
 * fraction (0.5 shows half the arc).
 */
public class GameProgressControl extends ProgressArcControl
{
    public GameProgressControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setValueRange(0, 0, 100, 0);
    }

    public GameProgressControl(Context context)
    {
        super(context);
        setValueRange(0, 0, 100, 0);
    }

    public void setProgress(float fraction)
    {
        setValue(0, Math.round(fraction * 100));
    }
}
