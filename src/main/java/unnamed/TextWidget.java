package unnamed;

public interface TextWidget extends Alignment, StyledText {

    enum LinePosition {
        None,
        Begin,
        Middle,
        End
    }

    DSize measure(WidgetFactory widgetFactory);

    void setLeftDrawable(String name, double width, double height);

    void setFont(String fontFile, double size);

    String getText();

    void setText(String text);

    default void setTextAlign(int align) { setAlignment(align); }

    default void layoutText(double x, double y, int alignment) { setAlignment2(x, y, alignment); }

    /** Takes the given font and sits right below the given label. */
    default void bindLabel(Widget above, String fontName, boolean keepWidth) { setFont(fontName, getFontSize()); alignBelow(above, 0, keepWidth); }

    void setRightDrawable(String name, double width, double height);

    void setMaxLines(int i);

    void fitWidth();

    void setTextStyle(int style);

    void setLinePosition(LinePosition linePosition);

    void fitHeight();

    float getLineHeight();

    /**
     * Takes an int like GameIconApi.setLineSpacing3, while font sizes elsewhere are float or
     * double.
     */
    void setLineSpacing(int lineSpacing);

    void relayout();

    void setFontSize(double size);

    default void setTextSize(int size) { setFontSize(size); }

    void setLineHeight(double height);

    String getFontName();

    double getFontSize();

    // The names callers use, each calling the one method that does it.
    /** Takes the colour CellStyles gives a text role (CellStyles.roleOf, style, textRole). */
    default void setRole(int roleColor) { setTextColor(roleColor); }

    default void setStyle(int roleColor) { setTextColor(roleColor); }

    default DSize measureText(WidgetFactory factory) { return measure(factory); }

    default DSize measureSize(WidgetFactory factory) { return measure(factory); }

    default DSize measure() { return ViewWidgetFactory.measureTextSize(getText(), getFontName(), getFontSize()); }

    default void setLines(int lines) { setMaxLines(lines); }

    default void setFlags(int flags) { setTextStyle(flags); }

    default void setTextFlags(int flags) { setTextStyle(flags); }

    default double getTextHeight() { return getLineHeight(); }

    default void sizeToFit() { relayout(); }

    default void fitToText() { relayout(); }

    default void fitText() { relayout(); }

    default void refreshLayout() { relayout(); }

    default void applyTextLayout() { relayout(); }

    default void fitWidthToText() { fitWidth(); }

    /** Fits width and height to the text. */
    default void resetFit() { relayout(); }

    /** The text wraps over as many lines as it needs (false: one line). */
    default void setWrapping(boolean wrap) { setMaxLines(wrap ? Integer.MAX_VALUE : 1); }

    default void setWrap(boolean wrap) { setWrapping(wrap); }

    default void setWrapping() { setWrapping(true); }

    default void setCentered() { setAlignment(ALIGN_CENTER_HORIZONTAL_VERTICAL); }

    /** The blur radius of the text's shadow; 0 draws none. */
    void setShadowRadius(int radius);
}
