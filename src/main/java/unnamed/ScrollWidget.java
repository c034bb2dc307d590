/*
 * Wraps a horizontal or vertical scroll view around one content panel, and children added to this
 * widget go into that panel. Scroll events from the view reach an inner observer, which passes
 * them to registered listeners and, on each pre-draw pass, decides whether the panel is scrolling
 * or resting. The observer exists only while at least one listener is registered. One lock guards
 * the listener list and another guards the content and child list. Optional scroll indicators add
 * shade images to the content and follow bounds changes until they are detached.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.rennonex.app.widgets.CustomHorizontalScrollView;
import com.rennonex.app.widgets.CustomVerticalScrollView;

import java.util.ArrayList;
import java.util.List;

import resources.R;

public class ScrollWidget extends ViewWidget implements ScrollPanelWidget
{
    /**
     * Fixed at construction; it decides which scroll-view getter returns the view and which axis
     * every offset, size and scroll call uses.
     */
    private final boolean horizontal;

    private ScrollObserver preDrawListener;
    private ScrollIndicators.ScrollIndicator indicators;
    private ArrayList<ScrollListener> listeners2 = new ArrayList<>();
    private BaseWidget content;


    private final Object stateLock = new Object();
    private final Object listenersLock = new Object();

    /**
     * Combines two view-tree callbacks: scroll changes set a per-frame flag, and each pre-draw
     * pass reads and clears that flag to drive the scrolling/resting state.
     */
    class ScrollObserver implements ViewTreeObserver.OnPreDrawListener, ViewTreeObserver.OnScrollChangedListener
    {
        private ScrollListener.ScrollState scrollState = ScrollListener.ScrollState.Resting;
        private boolean scrolling;
        /**
         * History of the per-frame scrolling flags, pushed once per pre-draw pass; the state
         * returns to resting only when this history reports no true entry.
         */
        private RecentFlags stateHistory = new RecentFlags(5);

        private ScrollObserver()
        {
        }

        @Override
        public boolean onPreDraw()
        {
            // The state moves from resting to scrolling on the first frame with a scroll event. It
            // moves back only when neither this frame nor the history holds one, so a single quiet
            // frame does not flip the state.
            if (scrolling)
            {
                if (scrollState == ScrollListener.ScrollState.Resting)
                {
                    LogFacade.info("SCROLL STATE CHANGED: Scrolling");
                    setState(ScrollListener.ScrollState.Scrolling);
                }
            }
            else
            {
                if (scrollState == ScrollListener.ScrollState.Scrolling && stateHistory.containsTrue() == false)
                {
                    LogFacade.info("SCROLL STATE CHANGED: Resting");
                    setState(ScrollListener.ScrollState.Resting);
                    System.gc();
                }
            }

            // The flag is pushed into the history and cleared on every frame, whether or not the
            // state changed, so each frame records only its own scroll events.
            stateHistory.push(scrolling);
            scrolling = false;
            return true;
        }

        private void setState(ScrollListener.ScrollState scrollState)
        {
            synchronized (listenersLock)
            {
                // Listeners are told only when the state actually changes; the field is updated
                // afterwards, outside the listener lock.
                if (this.scrollState != scrollState)
                    for (ScrollListener listener : listeners2)
                        listener.onScrollStateChanged(ScrollWidget.this, scrollState);
            }
            this.scrollState = scrollState;
        }

        @Override
        public void onScrollChanged()
        {
            // The offset is read from the scroll view that matches the orientation and sent to
            // listeners on that axis, with 0 on the other.
            int offset;

            if (horizontal)
            {
                offset = getHorizontalScrollView().getScrollX();

                synchronized (listenersLock)
                {
                    for (ScrollListener listener : listeners2)
                        listener.onScroll(ScrollWidget.this, offset, 0);
                }
            }
            else
            {
                offset = getVerticalScrollView().getScrollY();
                synchronized (listenersLock)
                {
                    for (ScrollListener listener : listeners2)
                        listener.onScroll(ScrollWidget.this, 0, offset);
                }
            }

            // An event at offset 0, such as arriving back at the start, still reaches listeners
            // but does not mark the frame as scrolling.
            if (Math.abs(offset) > 0)
                scrolling = true;
        }
    }

    /**
     * Creates a scroll panel widget together with its content panel.
     *
     * @param context Application context.
     * @param horizontal true if a horizontal scroll view, false if vertical.
     * @param widgetFactory The factory to use when creating the content.
     */
    public ScrollWidget(Context context, boolean horizontal, ViewWidgetFactory widgetFactory)
    {
        // The layout is chosen by orientation, and the getters below depend on horizontal being
        // set right after.
        super(LayoutInflater.from(context).inflate(horizontal ? R.layout.horizontalscrollview_widget : R.layout.verticalscrollview_widget, null));
        this.horizontal = horizontal;

        ViewGroup scrollView = horizontal ? getHorizontalScrollView() : getVerticalScrollView();
        // The content panel is sized from the scroll view just after inflation, attached as the
        // scroll view's native child, and recorded among this widget's children with this widget
        // as its parent.
        content = widgetFactory.createPanel(scrollView.getWidth(), scrollView.getHeight());
        scrollView.addView((View)content.getNativeView());
        children.add(content);
        content.setParent(this);
    }

    @Override
    public void addScrollListener(ScrollListener listener)
    {
        // A null listener is ignored. Duplicates are not checked, so a listener added twice
        // receives each event twice.
        if (listener == null)
            return;

        synchronized (listenersLock)
        {
            listeners2.add(listener);
        }

        // The observer is created and hooked into both the view's scroll registry and its pre-draw
        // callbacks only for the first listener; later listeners share it.
        if (preDrawListener == null)
        {
            preDrawListener = new ScrollObserver();
            ((ScrollListenerRegistry)view).addScrollObserver(preDrawListener);
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    public void removeScrollListener(ScrollListener listener)
    {
        if (listener == null)
            return;

        synchronized (listenersLock)
        {
            listeners2.remove(listener);
            // When the last listener is removed, the observer is unhooked and dropped, so its
            // state and history are lost and the next addScrollListener starts a fresh observer in
            // the resting state.
            if (listeners2.isEmpty())
            {
                ViewTreeObserver observer = view.getViewTreeObserver();

                if (observer != null)
                {
                    if (preDrawListener != null)
                    {
                        ((ScrollListenerRegistry)view).removeScrollObserver(preDrawListener);
                    }

                    if (preDrawListener != null)
                    {
                        observer.removeOnPreDrawListener(preDrawListener);
                    }
                }
                preDrawListener = null;
            }
        }
    }

    @Override
    public void dispatchScrollChanged()
    {
        // The field is copied to a local first, so a concurrent removal that nulls it cannot
        // strike between the null check and the dispatch.
        ScrollObserver observer = preDrawListener;
        if (observer != null)
        {
            observer.onScrollChanged();
        }
    }

    private ViewGroup getViewGroup()
    {
        return (ViewGroup)view;
    }

    /**
     * Each getter returns null for the other orientation, so callers must branch on horizontal
     * before using them.
     */
    private CustomHorizontalScrollView getHorizontalScrollView() { return horizontal ? (CustomHorizontalScrollView)view : null; }
    private CustomVerticalScrollView getVerticalScrollView() { return horizontal ? null : (CustomVerticalScrollView)view; }

    @Override
    public void addChild(Widget child)
    {
        synchronized (stateLock)
        {
            content.addWidget(child);
        }
    }

    @Override
    public List<Widget> getChildren()
    {
        synchronized (stateLock)
        {
            // The content panel is the only child, so a lookup by id finds it as well as what it holds.
            return children;
        }
    }

    @Override
    public void setClipChildren(final boolean value)
    {
        final ViewGroup group = getViewGroup();
        if (group != null)
        {
            // The change is posted to the view's message queue, so it applies later rather than
            // before this method returns.
            group.post(new Runnable()
            {
                @Override
                public void run()
                {
                    group.setClipChildren(value);
                }
            });
        }
    }

    @Override
    public void scrollTo(final float position, final boolean smooth)
    {
        if (horizontal)
        {
            // The scroll is posted, so it runs on the view's queue after pending work. The
            // position is truncated to whole pixels, so 12.9 scrolls to 12.
            getHorizontalScrollView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (smooth) getHorizontalScrollView().smoothScrollTo((int)position, 0);
                    else getHorizontalScrollView().scrollTo((int)position, 0);
                }
            });
        }
        else
        {
            getVerticalScrollView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (smooth) getVerticalScrollView().smoothScrollTo(0, (int)position);
                    else getVerticalScrollView().scrollTo(0, (int)position);
                }
            });
        }
    }

    @Override
    public void setWidthValue(double width)
    {
        super.setWidthValue(width);

        // For a vertical panel the content width follows the panel width; the content height is
        // left to updateContentSize.
        if (horizontal == false)
            ViewHelper.setWidth((View)content.getNativeView(), (int)width);
    }

    @Override
    public void setHeightValue(double height)
    {
        super.setHeightValue(height);

        // The mirror of setWidthValue: a horizontal panel's content height follows the panel
        // height.
        if (horizontal)
            ViewHelper.setHeight((View)content.getNativeView(), (int)height);
    }

    @Override
    public void setScrollBarEnabled(boolean enabled)
    {
        if (horizontal)
        {
            getHorizontalScrollView().setHorizontalScrollBarEnabled(enabled);
        }
        else
        {
            getVerticalScrollView().setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void clearChildren()
    {
        synchronized (stateLock)
        {
            content.removeAllWidgets();
        }
    }

    @Override
    public void updateContentSize()
    {
        double maxWidth = 0;
        double maxHeight = 0;

        // The content extent along the scroll axis becomes the furthest right or bottom edge of
        // its children, so children ending at 120 and 300 give 300, and no children give 0. The
        // other axis is not changed.
        for (Widget w : content.getChildren())
        {
            maxWidth = Math.max(w.getRight(), maxWidth);
            maxHeight = Math.max(w.getBottom(), maxHeight);
        }

        if (horizontal)
        {
            content.setWidthValue(maxWidth);
        }
        else
        {
            content.setHeightValue(maxHeight);
        }
    }

    @Override
    public int getContentSize()
    {
        // The size is truncated to int, so a content height of 299.7 is reported as 299.
        return (int)(horizontal ? content.getWidth() : content.getHeight());
    }

    @Override
    public BaseWidget getContent()
    {
        return content;
    }

    @Override
    public synchronized void setContent(BaseWidget newContent)
    {
        // Both the object monitor and the state lock are held, so the swap cannot interleave with
        // addChild, getChildren or clearChildren.
        synchronized (stateLock)
        {
            if (content != null)
            {
                // The old content is released and emptied while this.content still points at it,
                // because clearChildren works on the current content. newContent must be non-null,
                // since its native view is attached right away.
                content.release();
                clearChildren();
                getViewGroup().removeView((View)content.getNativeView());
                children.remove(content);
                content.setParent(null);
            }

            this.content = newContent;

            getViewGroup().addView((View)content.getNativeView());
            children.add(content);
            content.setParent(this);

            // The scroll offset returns to 0, so the new content starts at its beginning.
            if (horizontal)
            {
                getHorizontalScrollView().setScrollX(0);
            }
            else
            {
                getVerticalScrollView().setScrollY(0);
            }
        }
    }

    @Override
    public int getScrollOffset()
    {
        return horizontal ? getHorizontalScrollView().getScrollX() : getVerticalScrollView().getScrollY();
    }

    @Override
    public void setOverScrollEnabled(boolean enabled)
    {
        if (horizontal)
        {
            getHorizontalScrollView().setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
        else
        {
            getVerticalScrollView().setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Creates the scroll indicators of this panel with the given factory.
     *
     * @param indicatorFactory The factory used to build the indicator images.
     */
    @Override
    public void setIndicatorFactory(WidgetFactory indicatorFactory)
    {
        // The previous indicators' listener is removed before new indicators are built, so the
        // replaced shades stop reacting to scrolling.
        if (indicators != null)
            indicators.detach(this);
        indicators = new ScrollIndicators.ScrollIndicator(this, indicatorFactory);
    }

    @Override
    public void updateIndicators()
    {
        // setIndicatorFactory must be called first, because indicators is null until then.
        indicators.updateShade(this);
    }

    @Override
    protected void onBoundsChanged(WidgetRect rect)
    {
        super.onBoundsChanged(rect);

        // The shades are resized after the base class has handled the new bounds, reading the
        // panel's current width and height.
        if (indicators != null)
            indicators.updateLayout(this);
    }

    @Override
    public void destroy()
    {
        // The indicators' scroll listener is removed before the base teardown runs.
        if (indicators != null)
        {
            indicators.detach(this);
            indicators = null;
        }

        super.destroy();
    }
}
