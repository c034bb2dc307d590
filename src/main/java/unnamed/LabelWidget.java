package unnamed;

/**
 * A text label that is also Animatable.
 */
public interface LabelWidget extends Animatable, Widget {
    void setBitmapFolder(String folder);

    default void setDirectory(String folder) { setBitmapFolder(folder); }
}
