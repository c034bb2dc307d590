package unnamed;

public class PasswordRule 
implements Rule {

    private boolean result;
    private int fieldId;
    private FieldProvider provider;
    private String message;
    private PatternValidator validator;

    public PasswordRule(int fieldId, FieldProvider provider, PatternValidator validator, String message) {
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
        // Re-reads the field on every call, so the outcome follows the current input; with
        // InputPatternValidator null fails.
        result = validator.isValidPassword(provider.getFieldValue(fieldId));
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
     * Empty because the outcome is always computed from the field value.
     */
    @Override
    public void setOutcome(boolean outcome) {
    }
}
