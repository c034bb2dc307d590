package unnamed;

/**
 * Interface for a builder to show a message box.
 */
public interface MessageBoxBuilder {
    /**
     * Sets the style of message box.
     * @param style style of message box.
     * @return this
     */
    MessageBoxBuilder setStyle(int style);

    /**
     * Sets the callback for the message box.
     * @param callback callback to use.
     * @return this
     */
    MessageBoxBuilder setCallback(ResultCallback callback);

    /**
     * Sets the title of the message box.
     * @param title title to use.
     * @return this
     */
    MessageBoxBuilder setTitle(String title);

    /**
     * Adds a button to the message box.
     * @param label label of the button.
     * @param value value of the result when pressed.
     * @return this
     */
    MessageBoxBuilder addButton(String label, int value);

    /**
     * Enables/disables canceling messagebox.
     * @param cancelable whether the message box may be cancelable.
     * @return this
     */
    MessageBoxBuilder setCancelable(boolean cancelable);

    /**
     * Shows the message box.
     */
    void show();

    /**
     * Sets the body text of the message box. Like the other setters it returns this for chaining.
     * show() is the only method that does not return the builder.
     */
    MessageBoxBuilder setMessage(String load);

    /** The names some callers use for {@link #setMessage} and {@link #setTitle}. */
    default MessageBoxBuilder message(String text) {
        return setMessage(text);
    }

    default MessageBoxBuilder title(String title) {
        return setTitle(title);
    }

    default MessageBoxBuilder setText(String text) {
        return setMessage(text);
    }
}
