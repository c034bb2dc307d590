package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view group behind a container widget. Children sit at its top left; widgets place them
 * with their x/y and size them through their layout parameters.
 */
public class AbsoluteWidgetLayout extends FrameLayout {

    public AbsoluteWidgetLayout(Context context) {
        super(context);
    }

    public AbsoluteWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsoluteWidgetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
