package unnamed;

/**
 * Implementations own the patterns; InputPatternValidator matches the whole input and returns
 * false for null.
 */
public interface PatternValidator {

    /**
     * Checks if the specified input string matches the email pattern
     *
     * @param email String input for validation
     * @return {@code true} if the input matched.
     *         {@code false} otherwise
     */
    public boolean isValidEmail(CharSequence email);

    /**
     * Checks if the specified input string matches the username pattern
     *
     * @param username String input for validation
     * @return {@code true} if the input matched.
     *         {@code false} otherwise
     */
    public boolean isValidUsername(CharSequence username);

    /**
     * Checks if the password input string matches the password pattern
     *
     * @param password String input for validation
     * @return {@code true} if the input matched.
     *         {@code false} otherwise
     */
    public boolean isValidPassword(CharSequence password);
}
