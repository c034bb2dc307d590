package unnamed;

/**
 * Delegate for observation of flag values.
 */
public interface FlagListener {

    /**
     * Follow changes of specified values on this interface.
     * @param key the key name
     * @param enabled state changed
     */
    public void onFlagChanged(int key, boolean enabled);
}
