package unnamed;

public interface ButtonApi extends Alignment, StyledText {

    /**
     * Style codes are not sequential. Use these constants rather than numeric order.
     * TEXT_EFFECT_WHITE_BLUE and TEXTSTYLE_UNDERLINED are both 1 but go to different setters.
     */
    int STYLE_NONE = 0;
    int STYLE_DROPDOWN = 10;
    int STYLE_BLACK = 4;
    int STYLE_BIG_GREEN = 11;
    int STYLE_ORANGE_SMALL = 5;
    int STYLE_BIG_BLUE = 12;
    int STYLE_TRANSPARENT = 3;
    int STYLE_ROUNDED_GREEN = 8;
    int STYLE_ROUNDED_RED = 7;
    int STYLE_ROUNDED_BLUE = 9;

    int TEXT_EFFECT_NONE = 0;
    int TEXT_EFFECT_WHITE_BLUE = 1;

    int TEXTSTYLE_UNDERLINED = 1;

    void setTextStyle(int style);

    void setStyle(int style);

    void setOnClick(Runnable onClick);

    void setTitle(String title);

    void setTitleSize(String title, double fontSize);

    void setImages(String normal, String highlighted, String disabled);

    void setEnabled(boolean enabled);

    void setTextEffect(int image);

    void setMaxLines(int lines);

    void setMinWidth(double width);

    /** Text auto-sizing of the title: 0 none, 1 uniform (shrinks the text to the button's width). */
    void setAutoSizeMode(int mode);

    /** The button takes this width; with auto-sizing its title shrinks to fit it. */
    default void setMaxWidth(double width) { setWidth(width); }

    /** Back to the normal, clickable state. */
    default void reset() { setEnabled(true); }

    default void measure() { onLayoutDone(); }

    // The names callers use, each calling the one method that does it.
    default void setText(String title) { setTitle(title); }

    default void setClickAction(Runnable onClick) { setOnClick(onClick); }

    default void setOnClickListener(Runnable onClick) { setOnClick(onClick); }

    default void setLines(int lines) { setMaxLines(lines); }

    default void setButtonStyle(int style) { setStyle(style); }

    /** The button's background images by style code (ButtonApi.STYLE_*). */
    default void setIcon(int style) { setStyle(style); }

    default void applyStyle(int style) { setStyle(style); }

    default void setIcons(String normal, String highlighted, String disabled) { setImages(normal, highlighted, disabled); }

    default void loadIcon(String normal, String highlighted, String disabled) { setImages(normal, highlighted, disabled); }
}
