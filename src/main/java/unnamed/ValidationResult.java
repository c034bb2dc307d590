package unnamed;

/**
* Holds the validation message for a field and whether it is suppressed.
*/
public class ValidationResult {
    String value;
    boolean suppressed;

    public ValidationResult(String txt) {
        value = txt;
        suppressed = false;
    }

    /**
    * Checks if the result has a value and is not suppressed.
    *
    * @return {@code true} if this ValidationResult has a value 
    *                      and is not suppressed, 
    *         {@code false} otherwise
    */
    public boolean isValid(){
        // Null or empty text counts as no message, so new ValidationResult("") is never valid;
        // suppression hides any text.
        return value != null && value.length() > 0 && !suppressed;
    }
}
