package unnamed;

/**
 * A text label that is also Animatable.
 */
public interface LabelWidget extends Animatable, Widget {
    void setText(String text);
}
