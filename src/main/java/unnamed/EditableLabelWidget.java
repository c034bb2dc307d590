package unnamed;

/**
 * A label with Alignment flags, plus a hint, a text size and clearing.
 */
public interface EditableLabelWidget extends Alignment, LabelWidget {
    void clear();

    void setTextSize(float f);

    void setHint(String str);
}
