package unnamed;

/**
 * Pairs validator registration with change notification for input fields identified by view id.
 */
public interface InputListenerRegistry {
    public void setSettings(InputValidator validator);

    /** Callers' names: addValidator sets the validator, setContent passes a field's new content. */
    default void addValidator(InputValidator validator) { setSettings(validator); }

    default void setContent(int view, String value) { onInputChanged(view, value); }

    /** Called whenever the field in question changed
    *
    * @param view id of the view that was changed
    * @param value the latest input value
    */
    public void onInputChanged(int view, String value);
}
