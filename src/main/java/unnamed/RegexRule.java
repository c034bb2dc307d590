package unnamed;

import java.util.regex.Pattern;

public class RegexRule 
implements Rule {

    private boolean result;
    private int fieldId;
    private FieldProvider provider;
    private String message;
    private Pattern pattern;

    public RegexRule(int fieldId, FieldProvider provider, String regex, String message) {
        this.fieldId = fieldId;
        this.provider = provider;
        this.message = message;
        // Compiled once, case-insensitive; an invalid regex throws PatternSyntaxException here, at
        // construction.
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    /**
    * Evaluates this RegexRule against the current value in FieldProvider.
    *
    * @return {@code true} if rule is satisfied
    *         {@code false} otherwise
    */
    @Override
    public boolean evaluate() {
        String val = provider.getFieldValue(fieldId);

        // A missing value fails; otherwise the whole value must match, not just a part of it.
        if(val == null) {
            result = false;
        } else {
            result = pattern.matcher(val).matches();
        }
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

    @Override
    public void setOutcome(boolean outcome) {
    }
}
