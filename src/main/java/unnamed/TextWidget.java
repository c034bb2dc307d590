package unnamed;

public interface TextWidget extends Alignment, StyledText {

    enum LinePosition {
        None,
        Begin,
        Middle,
        End
    }

    DSize measure(WidgetFactory widgetFactory);

    void setTextBox(String text, double width, double height);

    void setFont(String fontFile, double size);

    String getText();

    void setText(String text);

    void setTextAlign(int align);

    void setTextBoxAt(String text, double startWith, double width);

    void setMaxLines(int i);

    void invalidate();

    void setTextStyle(int style);

    void setLinePosition(LinePosition linePosition);

    void clearStyles();

    float getTextWidth();

    /**
     * Takes an int like GameIconApi.setLineSpacing3, while font sizes elsewhere are float or
     * double.
     */
    void setLineSpacing(int lineSpacing);

    void relayout();
}
