package unnamed;

public class EmailRule 
implements Rule {

    private boolean result;
    private int fieldId;
    private FieldProvider provider;
    private String message;
    private PatternValidator validator;

    public EmailRule(int fieldId, FieldProvider provider, PatternValidator validator, String message) {
        this.fieldId = fieldId;
        this.provider = provider;
        this.message = message;
        this.validator = validator;
    }

    /**
    * Evaluates this rule against the current value in FieldProvider.
    *
    * @return {@code true} if rule is satisfied
    *         {@code false} otherwise
    */
    @Override
    public boolean evaluate() {
        // Re-reads the field on every call; with InputPatternValidator a null field value
        // evaluates to false.
        result = validator.isValidEmail(provider.getFieldValue(fieldId));
        return result;
    }

    /**
    * Returns the message set in the constructor.
    *
    * @return the message set in the constructor;
    */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Empty because the outcome always comes from the field value; ValidationStore.setFieldState
     * changes only the entry's flag.
     */
    @Override
    public void setOutcome(boolean outcome) {
    }
}
