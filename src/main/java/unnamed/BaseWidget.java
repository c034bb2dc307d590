package unnamed;

public interface BaseWidget extends Widget {

    void addChild(Widget widget);

    DSize getSize2();

    DSize getLayoutSize();

    void removeChild(Widget widget);

    void removeAllChildren();

    /**
     * FlowLayoutWidget runs its layout here, and the flag resizes the container.
     */
    void setChildrenEnabled(boolean clipChildren);

    void setClipChildren2(boolean clipChildren);

    // The names callers use, each calling the one method that does it.
    default void add(Widget widget) { addChild(widget); }

    /** The id a list widget names to put its item views into this container (WidgetFactory.createListIn). */
    default int getContainer() { return getId(); }

    default void addWidget(Widget widget) { addChild(widget); }

    default void setClipChildren(boolean clip) { setClipChildren2(clip); }

    default void clipChildren() { setClipChildren2(true); }

    default void setDirty(boolean resize) { setChildrenEnabled(resize); }

    default void finish(boolean resize) { setChildrenEnabled(resize); }

    /** Debug aid the popups switch with a SHOW_BOUNDS constant: a tint makes the container's bounds visible. */
    default void setShowBounds(boolean show) { if (show) setBackgroundColor(0x3300FF00); }

    default void setClipping(boolean clip) { setClipChildren2(clip); }

    default void removeAllWidgets() { removeAllChildren(); }

    default void clearChildren() { removeAllChildren(); }

    default void setAutoSize(boolean resize) { setChildrenEnabled(resize); }

    default void setAutoLayout(boolean resize) { setChildrenEnabled(resize); }

    default void setFitContent(boolean resize) { setChildrenEnabled(resize); }

    default void setWrapContent(boolean resize) { setChildrenEnabled(resize); }

    default void updateLayout(boolean resize) { setChildrenEnabled(resize); }

    default void relayout(boolean resize) { setChildrenEnabled(resize); }

    default void updateSize(boolean resize) { setChildrenEnabled(resize); }

    default void setNeedsLayout(boolean resize) { setChildrenEnabled(resize); }

    default void setLayoutDirty(boolean resize) { setChildrenEnabled(resize); }

    default void setLayoutEnabled(boolean resize) { setChildrenEnabled(resize); }

    default void relayout() { setChildrenEnabled(false); }

    default void layoutChildren() { setChildrenEnabled(false); }
}
