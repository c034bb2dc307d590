package unnamed;

/**
 * Pairs validator registration with change notification for input fields identified by view id.
 */
public interface InputListenerRegistry {
    public void addValidator(InputValidator validator);

    /** Called whenever the field in question changed
    *
    * @param view id of the view that was changed
    * @param value the latest input value
    */
    public void onInputChanged(int view, String value);
}
