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
}
