/*
 * Persists login state under the "Login" key in the given StateStorage: a failed-login count and
 * two boolean flags. Every write opens its own transaction and commits it at once. Reads fall back
 * to 0 or false when no value is stored.
 */
package unnamed;

public class LoginModel extends DataModel {

    private static final String LOG_TAG = "LOGIN MODEL - ";
    public static final String MODEL_KEY = "Login";
    public static final String FAILED_LOGIN_ATTEMPTS = "failedLoginAttempts";
    public static final String ENABLED_REGISTER_SECTION = "enabledRegisterSection";
    private static final String MODAL_STATE_FLAG = "modalStateFlag";

    public LoginModel(StateStorage storage) {
        super(MODEL_KEY, storage);
        // Each key is registered with its value type here before any get or put uses it.
        add(FAILED_LOGIN_ATTEMPTS, Integer.class);
        add(ENABLED_REGISTER_SECTION, Boolean.class);
        add(MODAL_STATE_FLAG, Boolean.class);
    }

    public void recordFailedLogin() {
        LogFacade.info(LOG_TAG + "login failed");
        // Reads the current count through getFailedLoginAttempts, which also logs it, then stores
        // one more; a stored 2 becomes 3 and an unset count becomes 1.
        beginTransaction()
                .put(FAILED_LOGIN_ATTEMPTS, getFailedLoginAttempts() + 1)
                .commit();
    }

    public int getFailedLoginAttempts() {
        // Returns 0 when nothing has been stored yet.
        int failedLoginAttempts = get(FAILED_LOGIN_ATTEMPTS, 0);
        LogFacade.info(LOG_TAG + "number of failed login attempts: " + failedLoginAttempts);
        return failedLoginAttempts;
    }

    public void resetFailedLoginAttempts() {
        LogFacade.info(LOG_TAG + "reset failed login attempts");
        // Overwrites the count with 0 rather than removing the key.
        beginTransaction()
                .put(FAILED_LOGIN_ATTEMPTS, 0)
                .commit();
    }

    /**
     * For indicate if this component entered on modal state.
     * @param modalState flag for indicate if this is entering modal state.
     */
    public void setModalStateFlag(boolean modalState) {
        beginTransaction()
                .put(MODAL_STATE_FLAG, modalState)
                .commit();
    }

    /**
     * @return A flag that indicate if this component entered on modal state.
     */
    public boolean getModalStateFlag() {

        // Defaults to false when the flag was never set.
        return get(MODAL_STATE_FLAG, false);
    }

}
