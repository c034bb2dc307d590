/*
 * A HorizontalScrollView whose touch scrolling can be switched off and which can snap to pages of
 * its own width. While paging is on, handlePagedTouch keeps a smoothed scroll velocity across move
 * events. On release, it uses that velocity to choose the page to scroll to. All other events
 * still reach the base scroll handling. Registered listeners are told only about horizontal scroll
 * changes.
 */
package com.rennonex.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScrollListenerRegistry;
import unnamed.ViewHelper;

/**
 * This class will extend Horizontal Scroll View and will provide possibility to
 * disable scrolling. Use instead of regular
 * Scroll View for places in app where it's necessary to disable scrolling.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView implements ScrollListenerRegistry {

    /**
     * When false, touches are neither intercepted nor handled, so children receive them and the
     * view does not scroll by touch.
     */
    private boolean scrollingEnabled = true;
    private boolean pagedScrolling = false;
    /**
     * These positions and the time feed the velocity estimate; a lastTouchTime of 0 means there is
     * no earlier sample.
     */
    private float previousScrollPosition;
    private float currentScrollPosition;
    private float scrollVelocity;
    private double lastTouchTime;

    private List<ViewTreeObserver.OnScrollChangedListener> scrollListeners = new ArrayList<>();

    /**
     * Used to read the display width. Because it is cast to Activity there, paged scrolling needs
     * the view to be created with an Activity context.
     */
    private Context context;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setPagedScrolling(boolean pagingEnabled) {
        this.pagedScrolling = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not enabled
        return isScrollingEnabled() && super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns true only on ACTION_UP, after starting its own snap. The base class therefore never
     * sees the release and does not fling.
     */
    private boolean handlePagedTouch(MotionEvent event) {
        // The page width is the view's laid-out width in pixels.
        float width = (float) getWidth();
        float scrollX = (float) getScrollX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                currentScrollPosition = scrollX;
                return false;
            case MotionEvent.ACTION_UP:
                // Example: width 1000 and scrollX 1400 give pageCount 1.4, intPart 1, nextPart 2
                // and newPage 1. With a display width of 1080 and a velocity of 200, scrollVelNorm
                // is about 0.185, so the view snaps to 2000. A value below -0.1 would snap it to
                // 1000, and anything between would snap it to the nearest page, also 1000.
                float pageCount = scrollX / width;
                int newPage = Math.round(pageCount);
                int intPart = (int) pageCount;
                int nextPart = intPart + 1;
                double scrollVelNorm = scrollVelocity / ViewHelper.getDisplayWidth((Activity) context);
                if (scrollVelNorm > 0.1) {
                    smoothScrollTo((int) (nextPart * width), 0);
                } else if (scrollVelNorm < -0.1) {
                    smoothScrollTo((int) (intPart * width), 0);
                } else {
                    smoothScrollTo((int) (newPage * width), 0);
                }
                // Clearing the time and velocity makes the next gesture start with no earlier
                // samples.
                lastTouchTime = 0;
                scrollVelocity = 0;
                return true;

            case MotionEvent.ACTION_MOVE:
                // The stored positions shift so the newest two scrollX samples give the distance
                // moved.
                previousScrollPosition = currentScrollPosition;
                currentScrollPosition = scrollX;

                // Smoothed scroll velocity in pixels per second, used to decide which page to snap to.
                double now = System.currentTimeMillis();
                // Example: a previous velocity of 500 and a move of 30 px in 0.02 s give 1500 px/s
                // now. The new value is 0.6 times 1500 plus 0.4 times 500, which is 1100.
                if (lastTouchTime != 0) {
                    double deltaTime = (now - lastTouchTime) / 1000.0;
                    double force = ((currentScrollPosition - previousScrollPosition) / deltaTime) * 0.6f + 0.4 * scrollVelocity;
                    scrollVelocity = (float) force;
                }
                lastTouchTime = now;
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Don't do anything with touch events if we are disabled
        if (isScrollingEnabled()) {
            if (pagedScrolling) {
                // Paged handling goes first, and any event it does not consume falls through to
                // normal scrolling.
                if (handlePagedTouch(event)) {
                    return true;
                }
            }
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only a horizontal change notifies the listeners. They receive no arguments and must read
        // the position themselves.
        if (l != oldl) {
            for (ViewTreeObserver.OnScrollChangedListener listener : scrollListeners) {
                listener.onScrollChanged();
            }
        }
    }

    @Override
    public void addListener(ViewTreeObserver.OnScrollChangedListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void removeListener(ViewTreeObserver.OnScrollChangedListener listener) {
        scrollListeners.remove(listener);
    }

}
