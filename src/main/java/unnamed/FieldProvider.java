package unnamed;

public interface FieldProvider
extends ItemPublisher {

    /**
     * Rules pull the current value by field id through this on every evaluate.
     */
    public String getFieldValue(int fieldId);

    default String getText(int fieldId) { return getFieldValue(fieldId); }

    public void addListener(ResultListener4 listener);

}
