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

    default void stop() {
        Animation animation = getActiveAnimation();
        if (animation != null) animation.stop();
    }
}
