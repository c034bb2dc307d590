package unnamed;

/**
 * Flags are keyed by int; listeners get the key and the new state.
 */
public interface FlagSource extends ItemPublisher{
    void addFlagListener(FlagListener o);

    void removeFlagListener(FlagListener o);

    /**
     * Set the value
     * @param key the key name
     * @param value new value
     */
    void setFlag2(int key, boolean value);

    /**
     * Get the value
     * @param key the key name
     */
    boolean getFlag(int key);

    /** Callers' names: addListener adds a flag listener, setChecked sets a checkbox (setFlag2). */
    default void addListener(FlagListener o) { addFlagListener(o); }
    default void removeListener(FlagListener o) { removeFlagListener(o); }
    default void setFlagValue(int key, boolean value) { setFlag2(key, value); }

    default void setChecked(int key, boolean value) { setFlag2(key, value); }
}
