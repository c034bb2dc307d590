/*
 * Contract for a text input: text and hint, a style code, focus, clearing, the return-key kind,
 * the input type and a next field to chain to.
 */
package unnamed;

public interface TextFieldWidget extends Alignment, StyledText {
    /**
     * These codes differ from ButtonApi: transparent is 1 here but 3 there.
     */
    int STYLE_NONE = 0;
    int STYLE_TRANSPARENT = 1;
    int STYLE_WHITE = 2;

    void clear();

    void requestFocus();

    void setReturnKey(ReturnKey returnKey);

    void setInputType(InputType inputType);

    void setNextField(Widget nextField);

    void setText(String text);

    void setHint(String hint);

    void setStyle(int style);

    enum ReturnKey {
        NEXT,
        DONE
    }

    enum InputType {
        TEXT,
        EMAIL,
        PASSWORD,
        NUMBER
    }
}
