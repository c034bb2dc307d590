package unnamed;

public interface FieldProvider
extends ItemPublisher {

    /**
     * Rules pull the current value by field id through this on every evaluate.
     */
    public String getLabelValue(int fieldId);

    /** Callers' names: getFieldValue reads the value, addListener adds a result listener. */
    default String getFieldValue(int fieldId) { return getLabelValue(fieldId); }

    default String getText(int fieldId) { return getFieldValue(fieldId); }

    public void addResultListener(TextChangeListener listener);

    default void addListener(TextChangeListener listener) { addResultListener(listener); }

    default void addInputListener(TextChangeListener listener) { addResultListener(listener); }

    /** Callers' names for reading and filling an input field. */
    default String getValue(int fieldId) { return getFieldValue(fieldId); }

    default void setValue(int fieldId, String value) { publish(fieldId, value); }

}
