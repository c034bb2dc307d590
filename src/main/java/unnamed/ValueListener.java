package unnamed;

/**
 * Listeners receive only the new value, not the previous one.
 */
public interface ValueListener {
    /**
     * Delegate a value change.
     * @param value the new value
     */
    void onValueChanged(int value);
}
