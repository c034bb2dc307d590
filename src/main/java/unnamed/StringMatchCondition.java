package unnamed;

/**
 * A condition rule that compares the value of a string source with an expected value.
 * With the flag set the rule holds when both are equal, otherwise when they differ.
 */
public class StringMatchCondition implements Rule {

    /**
     * Holds the outcome of the last evaluation.
     */
    private boolean result;
    private int index;
    private ValueSupplier<String> valueSource;
    private final boolean negated;
    private final String expectedValue;
    private String label;

    public StringMatchCondition(int index, ValueSupplier<String> valueSource, String expectedValue, boolean negate, String label) {
        this.index = index;
        this.valueSource = valueSource;
        this.label = label;
        this.expectedValue = expectedValue;
        this.negated = negate;
    }

    @Override
    public boolean evaluate() {
        // A null source value is treated as empty text, which never equals a null expected value.
        String value = valueSource.get();
        if (value == null) {
            value = "";
        }

        // When negated, the rule holds on equality; otherwise it holds when the values differ.
        if (negated) {
            result = value.equals(expectedValue);
        } else {
            result = !value.equals(expectedValue);
        }

        return result;
    }

    @Override
    public String getMessage() {
        return label;
    }

    @Override
    public void setOutcome(boolean b) {
        return;
    }
}
