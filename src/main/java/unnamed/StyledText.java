package unnamed;

/**
 * A widget that shows text: the font (a theme font base name and a pixel size) and the text
 * colour can be set. CellStyles styles widgets through it.
 */
public interface StyledText extends Widget {
    void setFont(String name, double size);

    void setTextColor(int color);

    default void setTextStyle(String name, double size) { setFont(name, size); }

    default void setFontStyle(String name, double size) { setFont(name, size); }

    default void setStyles(String name, double size) { setFont(name, size); }

    default void setColor(int color) { setTextColor(color); }
}
