/*
 * Contract for a styled button that can show a value: enums choose shape and colour, text
 * alignment, and whether the value shows plain or as a percent, alongside font, text colour and
 * animation settings.
 */
package unnamed;

public interface ButtonStyleWidget extends Widget {

    enum ButtonShape {
        DEFAULT,
        ROUNDED_BLUE,
        ROUNDED_BROWN,
        ROUNDED_GLASS,
        ROUNDED_GLASS_SPARKLES,
        ROUNDED_EDGE
    }

    enum ButtonColor {
        GREEN,
        ORANGE,
        YELLOW
    }

    enum TextAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    enum ValueDisplay {
        NONE,
        VALUE,
        VALUE_IN_PERCENT
    }

    void setTextColor(int color);

    void setStyle(ButtonShape shape, ButtonColor color);

    void setTextAlign(TextAlign align);

    void setValueDisplay(ValueDisplay display);

    void setFont(String font, double size);

    void setShowProgressAtZero(boolean show);

    void setShowValue(boolean show);

    /** Whether the bar eases to a new value (true) or jumps to it. */
    void setAnimated(boolean animated);

    /**
     * Passing false leaves the alignment as it is; it does not switch back to LEFT.
     */
    default void setCentered(boolean centered) { if (centered) setTextAlign(TextAlign.CENTER); }

}
