package unnamed;

public interface ScrollPanelWidget extends Widget {
    void addWidget(Widget widget);

    int getScrollX();

    int getScrollY();

    void reset();

    void scrollTo(float f, boolean animated);

    void setClipped(boolean clipped);

    void setBounce(boolean bounce);

    void setFactory(WidgetFactory widgetFactory);

    void setContent(BaseWidget scrollContainer);

    /**
     * These take the widget-level ScrollListener, not the ViewTreeObserver listener of
     * ScrollListenerRegistry.
     */
    void addScrollListener(ScrollListener scrollListener);

    void removeScrollListener(ScrollListener scrollListener);

    void startScrolling();

    void stopScrolling();

    void scrollToTop();

    void setScrollEnabled(boolean enabled);
}
