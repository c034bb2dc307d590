/*
 * Turns the horizontal ViewPager into a vertical one in two parts: a page transformer cancels the
 * horizontal slide and moves pages vertically instead, and touch coordinates are swapped between
 * the axes, scaled to the view's aspect, so vertical drags look horizontal to the ViewPager. Pages
 * more than one page away are hidden.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager
{
    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        // Disable overscroll effects
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    class VerticalPageTransformer implements PageTransformer {

        private VerticalPageTransformer() {}

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is off-screen above.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]

                view.setAlpha(1);
                // Subtracting position * width cancels the sideways offset the pager applies, so
                // all pages share the same x; position 0.5 then moves a page half its height down.
                view.setTranslationX(view.getWidth() * -position);

                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is off-screen below.
                view.setAlpha(0);
            }
        }

    }

    /**
     * Changes and returns the same event; for an unchanged view size, applying it twice restores
     * the original point. In a 200x400 view, (100, 100) becomes (50, 200), and swapping again
     * gives (100, 100).
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        swapAxes(event); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapAxes(event));
    }
}
