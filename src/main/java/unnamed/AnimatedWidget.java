package unnamed;

/**
 * Lifecycle hooks: onShow and onHide as the widget scrolls into and out of view; the three
 * selection hooks are empty unless a widget needs them.
 */
public interface AnimatedWidget extends Widget {
    default void onShown(String selection) { }

    default void onHidden(String selection) { }

    default void onReset(String reason) { }

    void onShow();

    void onHide();
}
