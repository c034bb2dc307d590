package unnamed;

public interface ScrollListener {

    /**
     * onScrollStateChanged reports switches between Resting and Scrolling.
     */
    enum ScrollState {
        Resting,
        Scrolling
    }

    /**
     * Listeners implement one of onScroll and onScrolled (the two names callers use); each calls
     * the other.
     */
    default void onScrolled(ScrollPanelWidget panel, double newOffsetX, double newOffsetY) { onScroll(panel, newOffsetX, newOffsetY); }

    default void onScroll(ScrollPanelWidget panel, double newOffsetX, double newOffsetY) { onScrolled(panel, newOffsetX, newOffsetY); }

    /** Listeners implement one of onScrollStateChanged, onScrollEnd and onStateChanged. */
    default void onScrollStateChanged(ScrollPanelWidget scrollPanelWidget, ScrollState state) { onScrollEnd(scrollPanelWidget, state); }

    default void onScrollEnd(ScrollPanelWidget scrollPanelWidget, ScrollState state) { onStateChanged(scrollPanelWidget, state); }

    default void onStateChanged(ScrollPanelWidget scrollPanelWidget, ScrollState state) { }
}
