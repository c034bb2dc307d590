package unnamed;

/**
 * A text label that is also Animatable.
 */
public interface LabelWidget extends Animatable, Widget {
    void setBitmapFolder(String folder);

    default void setDirectory(String folder) { setBitmapFolder(folder); }

    default void setAnimation(Animation animation) { play(animation); }

    default void setTimeline(Animation animation) { play(animation); }

    default void setCoinAnimation(Animation animation) { play(animation); }

    /** Whether the animation view takes touches (an overlay that only plays lets them through). */
    default void setAnimating(boolean interactive) { setInteractive(interactive); }

    default void stop() {
        Animation animation = getActiveAnimation();
        if (animation != null) animation.stop();
    }
}
