/*
 * Makes a ViewPager whose pages change only through code: it never intercepts touches, and it
 * consumes taps without ever dragging a page.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }

    /**
     * Down and cancel are consumed and up turns into a click, so click listeners still fire while
     * no drag ever reaches the pager.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Never allow swiping to switch between pages
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return false;
    }

}
