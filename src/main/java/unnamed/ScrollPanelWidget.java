/*
 * Contract for a scrolling panel whose children live in a content container set with setContent.
 * Adding, clearing, content sizing and scrolling go through the abstract calls, and scroll
 * listeners are registered here. The defaults are alternative names, plus setContentWidth and
 * setContentHeight, which size the content and then call updateContentSize.
 */
package unnamed;

public interface ScrollPanelWidget extends Widget {
    void addChild(Widget widget);

    default void addWidget(Widget widget) { addChild(widget); }

    default void addContent(Widget widget) { addChild(widget); }

    /**
     * Returns an int extent; getContentHeight returns this same value.
     */
    int getContentSize();

    int getScrollOffset();

    void clearChildren();

    /**
     * reset only calls clearChildren and does not scroll back; resetScroll does that by jumping to
     * 0 without animation.
     */
    default void reset() { clearChildren(); }

    default void resetScroll() { scrollTo(0, false); }

    default int getScrollPosition() { return getScrollOffset(); }

    /** Sets the content's extent along the horizontal axis. */
    default void setContentWidth(double width) { getContent().setWidth(width); updateContentSize(); }

    /** Sets the content's extent along the vertical axis. */
    default void setContentHeight(double height) { getContent().setHeight(height); updateContentSize(); }

    default int getContentHeight() { return getContentSize(); }

    void scrollTo(float f, boolean animated);

    void setClipChildren(boolean clipped);

    void setOverScrollEnabled(boolean bounce);

    void setIndicatorFactory(WidgetFactory widgetFactory);

    /**
     * setContentWidth and setContentHeight dereference getContent(), so a content container must
     * be present before they are called.
     */
    void setContent(BaseWidget scrollContainer);

    BaseWidget getContent();

    void addScrollListener(ScrollListener scrollListener);

    void removeScrollListener(ScrollListener scrollListener);

    default void addListener(ScrollListener scrollListener) { addScrollListener(scrollListener); }

    default void removeListener(ScrollListener scrollListener) { removeScrollListener(scrollListener); }

    void dispatchScrollChanged();

    void updateContentSize();

    /** Callers' name for laying the content out again after its children changed. */
    default void relayout() { updateContentSize(); }

    void updateIndicators();

    void setScrollBarEnabled(boolean enabled);

    default void setScrollEnabled(boolean enabled) { setScrollBarEnabled(enabled); }

    default void setScrollIndicatorVisible(boolean visible) { setScrollBarEnabled(visible); }

    default void setFactory(WidgetFactory widgetFactory) { setIndicatorFactory(widgetFactory); }
}
