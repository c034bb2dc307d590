/*
 * Label with settable text and size; setFontSize and refreshText are other names for setTextSize
 * and startAnimation.
 */
package unnamed;

public interface EditableLabelWidget extends Alignment, LabelWidget {
    void startAnimation();

    void setTextSize(float f);

    void setText(String text);

    default void setFontSize(float size) { setTextSize(size); }

    default void refreshText() { startAnimation(); }
}
