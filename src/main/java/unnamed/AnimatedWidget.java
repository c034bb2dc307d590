package unnamed;

/**
 * Lifecycle hooks. GameIconWidget leaves the three on* hooks empty.
 */
public interface AnimatedWidget extends Widget {
    void onShown(String selection);

    void onHidden(String selection);

    void onReset(String reason);

    void start2();

    void stop();
}
