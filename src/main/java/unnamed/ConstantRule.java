package unnamed;

/**
 * Its outcome is never computed: it stays whatever the constructor or the last setOutcome gave,
 * which lets ValidationStore.setFieldState feed in decided results.
 */
public class ConstantRule 
implements Rule {

    private boolean outcome;
    private int fieldId;
    private String message;

    public ConstantRule(int id, boolean result, String message) {
        this.fieldId = id;
        this.message = message;
        setOutcome(result);
    }

    /**
    * Sets the outcome of this ConstantRule.
    *
    * @param result the new result
    */
    @Override
    public void setOutcome(boolean result) {
        this.outcome = result;
    }

    /**
    * Evaluates this ConstantRule against the value provided in {@link #setOutcome setOutcome(boolean)}.
    *
    * @return the predefined result
    */
    @Override
    public boolean evaluate() {
        return this.outcome;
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
}
