package unnamed;

public interface SliderWidget extends Widget {
    interface SliderCallback {
        /**
         * Called when the value in the slider has been updated. The states that own a tab slider
         * (shop, races information) implement it next to the popup's button listener, so it is
         * named for the tab and not onValueChanged.
         *
         * @param value New value.
         */
        void onTabSelected(int value);
    }

    enum Side {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    int getSegmentCount();

    void setValue(int value);

    default void setSelectedIndex(int value) { setValue(value); }

    void setCallback(SliderCallback callback);

    /**
     * The step is in pixels as a double, while the slider value is an int.
     */
    void setStep(double pixels);

    void setSide(Side side);

    void setLayoutListener(LayoutListener listener);

    default void setItemRenderer(LayoutListener listener) { setLayoutListener(listener); }

    default void setSegmentHeight(double pixels) { setStep(pixels); }

    default void setBarHeight(double pixels) { setStep(pixels); }

    /** The tab bar's size across the pages (the step), as the widget test screen names it. */
    default void setSpacing(double pixels) { setStep(pixels); }

    default void selectIndex(int value) { setValue(value); }
}
