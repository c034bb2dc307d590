package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The view group behind a container widget. Children sit at its top left; widgets place them
 * with their x/y and size them through their layout parameters. A layout that fills its parent
 * (the root of a view built into a state's frame) takes the parent's size in pixels when it is
 * added, so the widgets built into it read that size at once.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && getParent() instanceof View) {
            // The parent's size as its widget reads it: the layout size it was given, else its
            // laid out size.
            View parent = (View) getParent();
            ViewGroup.LayoutParams given = parent.getLayoutParams();
            int width = given != null && given.width > 0 ? given.width : parent.getWidth();
            int height = given != null && given.height > 0 ? given.height : parent.getHeight();
            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT && width > 0) {
                params.width = width - parent.getPaddingLeft() - parent.getPaddingRight();
            }
            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && height > 0) {
                params.height = height - parent.getPaddingTop() - parent.getPaddingBottom();
            }
        }
    }
}
