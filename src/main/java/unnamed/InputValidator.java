/*
 * Decides whether a value entered in the view with the given id passes.
 */
package unnamed;

public interface InputValidator {
    public boolean validate(int view, String value);
}
