package unnamed;

/**
 * A listener for {@link Animation}s.
 * @see Animation#addListener(AnimationListener)
 *
 */
public interface AnimationListener {

    /**
     * Event listener callback invoked if animation has done a frame step.
     */
    void onStep(int frameTime);

    /**
     * Event listener callback invoked if animation has finished. If this method is called, {@link
     * Animation#isFinished()} is true.
     */
    void onFinished();
}
