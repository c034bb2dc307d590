package unnamed;

/**
 * Callback interface of the login component.
 */
public interface LoginCallback {

    /**
     * @param listener listener to the callback.
     */
    void onLogin(AbortableEventListener listener);
}
