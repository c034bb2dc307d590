package unnamed;

/**
 * A listener that is attached to {@link ViewInfos.ValueSelectorInfo} and will be notified in case of value changes.
 */
public interface ValueChangeListener
{
    /**
     * Called after the target value of a {@link ViewInfos.ValueSelectorInfo} changed.
     * 
     * @param newVal
     *            the new target value
     */
    public void onValueChanged(int stateId, int newVal);

    /** Callers' name: a seek bar moved to newVal. */
    default void onProgress(int stateId, int newVal) { onValueChanged(stateId, newVal); }

}
