/*
 * Checks emails, usernames and passwords against fixed regular expressions whose compiled patterns
 * are static, so all instances share them. Each getter compiles its pattern on its first call and
 * reuses it afterwards. Each isValid method returns false for null and otherwise requires the
 * whole input to match.
 */
package unnamed;

import java.util.regex.Pattern;

public class InputPatternValidator
implements PatternValidator {

    private static Pattern unusedPatternA;

    private static final String PASSWORD_LETTER = "\\p{L}"; // category, Unicode property, see Pattern
    private static final String PASSWORD_SPECIAL_CHARS = "[!@§$%&\\/()=?\\\\+\\*#\\-_\\.:,;<>~^°]"; // special characters accepted in passwords
    /**
     * Requires at least 8 characters with no whitespace, plus either a digit and a letter, or one
     * of the special characters and a letter; for example abcdefg1 matches, while abcdefgh (no
     * digit or special character) and 12345678 (no letter) do not.
     */
    private static final String PASSWORD_REGEX = "(?=^[^\\s]{8,}$)((?=.*?\\d)(?=.*?"+PASSWORD_LETTER+")|(?=.*?(?:"+PASSWORD_SPECIAL_CHARS+"))(?=.*?"+PASSWORD_LETTER+"))^.*";
    private static final String USERNAME_VALID_CHARACTERS = "[A-Za-z_0-9]";
    private static final String USERNAME_REGEX = USERNAME_VALID_CHARACTERS + "{3,13}";
    /**
     * Compiled case-insensitively, so lowercase letters pass too: a local part of letters, digits
     * and . _ % -, then @, 2 to 200 domain characters, a dot and an ending of 2 to 4 letters.
     */
    private static final String EMAIL_REGEX = "^[A-Z0-9\\._%-]+@[A-Z0-9\\.-]{2,200}\\.[A-Z]{2,4}$";
    private static Pattern passwordPattern;
    private static Pattern usernamePattern;
    private static Pattern unusedPatternD;
    private static Pattern emailPattern;

    public static final int MIN_USERNAME_LENGTH = 3;
    public static final int MAX_USERNAME_LENGTH = 13;
    private static final int MIN_PASSWD_LENGTH = 8;
    private static final int MIN_LEGACY_PASSWD_LENGTH = 5;
    private static final int MAX_PASSWD_LENGTH = 50;

    public InputPatternValidator() {
    }

    public Pattern getPasswordPattern() {
        if(passwordPattern == null) {
            passwordPattern = Pattern.compile(PASSWORD_REGEX, Pattern.CASE_INSENSITIVE);
        }
        return passwordPattern;
    }

    public Pattern getEmailPattern() {
        if(emailPattern == null) {
            emailPattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
        }
        return emailPattern;
    }

    public Pattern getUsernamePattern() {
        if(usernamePattern == null) {
            usernamePattern = Pattern.compile(USERNAME_REGEX);
        }
        return usernamePattern;
    }

    @Override
    public boolean isValidEmail(CharSequence input) {
        if(input == null) {
            return false;
        }
        return getEmailPattern().matcher(input).matches();
    }

    @Override
    public boolean isValidUsername(CharSequence input) {
        if(input == null) {
            return false;
        }
        return getUsernamePattern().matcher(input).matches();
    }

    @Override
    public boolean isValidPassword(CharSequence input) {
        if(input == null) {
            return false;
        }
        return getPasswordPattern().matcher(input).matches();
    }

}
