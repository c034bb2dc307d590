package unnamed;

public class UsernameRule 
implements Rule {

    private boolean result;
    private int fieldId;
    private FieldProvider provider;
    private String validLengthMessage;
    private String invalidLengthMessage;
    private PatternValidator validator;

    public UsernameRule(int fieldId, FieldProvider provider, PatternValidator validator, String invalidLengthMessage, String validLengthMessage) {
        this.fieldId = fieldId;
        this.provider = provider;
        this.invalidLengthMessage = invalidLengthMessage;
        this.validLengthMessage = validLengthMessage;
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
        // Re-reads the field on every call, so the outcome follows the current input.
        result = validator.isValidUsername(provider.getFieldValue(fieldId));
        return result;
    }

    /**
    * Checks if the current value in FieldProvider is in the range of
    * Length constraints.
    *
    * @return {@link #validLengthMessage} or {@link #invalidLengthMessage}
    */
    @Override
    public String getMessage() {
        String val = provider.getFieldValue(fieldId);

        // The message depends only on length, with the pattern's 3 to 13 bounds: "ab-cd" fails
        // evaluate yet gets validLengthMessage, "ab" gets invalidLengthMessage.
        if(val != null &&  3 <= val.length() && 13 >= val.length()) {
            return validLengthMessage;
        }
        return invalidLengthMessage;
    }

    @Override
    public void setOutcome(boolean outcome) {
    }
}
