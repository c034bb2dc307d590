package unnamed;

public interface ScrollListener {

    /**
     * onScrollStateChanged reports switches between Resting and Scrolling.
     */
    enum ScrollState {
        Resting,
        Scrolling
    }

    void onScrolled(ScrollPanelWidget panel, double newOffsetX, double newOffsetY);

    void onScrollStateChanged(ScrollPanelWidget scrollPanelWidget, ScrollState state);
}
