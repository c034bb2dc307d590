/*
 * Recursive-descent JSON reader over one string, with position as the index of the current char
 * and current as that char, or -1 past the end. Every parse method expects current on the first
 * char of its token and leaves it on the next char that is not whitespace (any code 0 to 32),
 * which is what lets parseValue dispatch on a single char. Helpers report errors as null and
 * parseValue reports them as the failure sentinel, because null is a legitimate result for the
 * JSON literal null. Objects become Hashtables, arrays Vectors, numbers Doubles and strings
 * unescaped Strings.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

class JsonParser {
    /**
     * Compared by identity; never a value of a parsed document.
     */
    public static final Object failure = new Object();
    private String text;
    private int position;
    private int current;

    JsonParser(String text) {
        this.text = text;
        // Starts before the text so the first advance lands on index 0.
        position = -1;
        skipWhitespace();
    }

    boolean isAtEnd() {
        return current < 0;
    }

    private void advance() {
        // position stops at text.length, so advancing past the end keeps current at -1 without
        // moving further.
        if (position + 1 <= text.length()) {
            position++;
        }
        if (position < text.length()) {
            current = text.charAt(position);
        }
        else {
            current = -1;
        }
    }

    private void skipWhitespace() {
        // Always advances once before testing, so callers use it to step off a consumed char and
        // then past any whitespace after it.
        for (advance(); (current >= 0) && (current <= 32);) {
            advance();
        }
    }

    private void skipWhitespaceIfAny() {
        // Used after a token whose last char has already been consumed, where one more step would
        // skip real input.
        if ((current >= 0) && (current <= 32)) {
            skipWhitespace();
        }
    }

    private void seek(int ch) {
        // Jumps to the next ch after position; when there is none, current becomes -1 and position
        // is left unchanged.
        int index = text.indexOf((char)ch, position + 1);
        if (index < 0) {
            current = -1;
        }
        else {
            position = index;
            current = ch;
        }
    }

    Object parseValue() {
        Object result;
        switch (current) {
            case 123 : // '{'
                result = parseObject();
                if (result == null) {
                    result = failure;
                }
                break;
            case 91 : // '['
                result = parseArray();
                if (result == null) {
                    result = failure;
                }
                break;
            case 34 : // '"'
                result = parseString();
                if (result == null) {
                    result = failure;
                }
                break;
            case 116 : // 't'
                if (matchLiteral("true")) {
                    result = Boolean.TRUE;
                }
                else {
                    result = failure;
                }
                break;
            case 102 : // 'f'
                if (matchLiteral("false")) {
                    result = Boolean.FALSE;
                }
                else {
                    result = failure;
                }
                break;
            case 110 : // 'n'
                if (matchLiteral("null")) {
                    result = null;
                }
                else {
                    result = failure;
                }
                break;
            default :
                // Anything else, including '-' and digits, goes here; parseNumber returns null for
                // a char that cannot start a number.
                result = parseNumber();
                if (result == null) {
                    result = failure;
                }
                break;
        }
        return result;
    }

    private Hashtable parseObject() {
        if (!matchLiteral("{")) {
            return null;
        }
        Hashtable result = new Hashtable();
        if (current == 125) {
            skipWhitespace();
            return result;
        }
        do {
            String elementName = parseString();
            if (elementName == null) {
                return null;
            }
            if (!matchLiteral(":")) {
                return null;
            }
            Object value = parseValue();
            if (value == failure) {
                return null;
            }
            // Members whose value is null are dropped, so {"a":null} parses to an empty Hashtable;
            // a repeated key keeps its last value.
            if (value != null) {
                result.put(elementName, value);
            }
            if (current == 125) {
                skipWhitespace();
                return result;
            }
            if (!matchLiteral(",")) {
                return null;
            }
        }
        while (current != 125);
        skipWhitespace();
        return result;
    }

    private Vector parseArray() {
        if (!matchLiteral("[")) {
            return null;
        }
        if (current == 93) {
            skipWhitespace();
            return new Vector();
        }
        Vector result = new Vector();
        do {
            Object element = parseValue();
            if (element == failure) {
                return null;
            }
            // Array elements keep nulls, unlike object members.
            result.addElement(element);
            if (current == 93) {
                skipWhitespace();
                return result;
            }
            if (!matchLiteral(",")) {
                return null;
            }
        }
        while (current != 93);
        skipWhitespace();
        return result;
    }

    private String parseString() {
        if (current != 34) {
            return null;
        }
        // start is the opening quote; the substring taken below excludes both quotes.
        int start = position;
        do {
            seek(34);
            if (current != 34) {
                return null;
            }
            if (text.charAt(position - 1) != '\\') {
                break;
            }
            // An odd number of preceding backslashes means the quote is escaped
            int backslashes;
            // The scan stops at the opening quote at the latest, since that is not a backslash.
            // For the content a\\ the run is 2, so the quote ends the string; for a\" the run is 1
            // and the search continues.
            for (backslashes = 1; text.charAt(position - backslashes - 1) == '\\'; backslashes++);
            if ((backslashes & 1) == 0) {
                break;
            }
        }
        while (true);

        int end = position;
        skipWhitespace();
        // unescape returns null for a bad escape, which parseValue then turns into failure.
        return unescape(text.substring(start + 1, end));
    }

    private Double parseNumber() {
        int start = position;
        // Validates number syntax by walking over it: an optional '-', then either a single 0 or a
        // nonzero digit followed by more digits, an optional fraction, and an optional exponent
        // that needs at least one digit.
        if (current == 45) {
            advance();
        }
        // A leading 0 takes no further digits, so "01" stops after the 0 and the leftover 1 makes
        // the enclosing parse fail.
        if (current == 48) { // '0'
            advance();
        }
        else if (current >= 49 && current <= 57) {
            advance();
            while (current >= 48 && current <= 57) {
                advance();
            }
        }
        else {
            return null;
        }
        if (current == 46) {
            advance();
            while (current >= 48 && current <= 57) {
                advance();
            }
        }
        if (current == 101 || current == 69) {
            advance();
            if (current == 43 || current == 45) {
                advance();
            }
            if (current >= 48 && current <= 57) {
                do {
                    advance();
                } while (current >= 48 && current <= 57);
            }
            else {
                return null;
            }
        }
        String numberString = text.substring(start, position);
        skipWhitespaceIfAny();
        String s = numberString;
        // E.g. "-12.5e3" becomes -12500.0.
        return new Double(NumberUtils.parseDouble(s));
    }

    private boolean matchLiteral(String literal) {
        for (int i = 0; i < literal.length(); i++) {
            // Chars before a mismatch stay consumed; the caller reports failure, so the position
            // no longer matters.
            if (current != literal.charAt(i)) {
                return false;
            }
            advance();
        }

        // Only skip whitespace that is there: the last advance has already moved past the literal.
        skipWhitespaceIfAny();
        return true;
    }

    private static String unescape(String s) {
        // With no backslash the content is returned as is.
        int index = s.indexOf('\\');
        if (index < 0) {
            return s;
        }
        StringBuffer result = new StringBuffer();
        if (index > 0) {
            result.append(s.substring(0, index));
        }
        while (index >= 0) {
            // index + 1 stays in range because parseString only ends a string at a quote preceded
            // by an even run of backslashes, so the content never ends with an unpaired backslash.
            switch (s.charAt(index + 1)) {
                case 34 : // '"'
                    result.append("\"");
                    break;
                case 92 : // '\\'
                    result.append("\\");
                    break;
                case 47 : // '/'
                    result.append("/");
                    break;
                case 98 : // 'b'
                    result.append("\b");
                    break;
                case 102 : // 'f'
                    result.append("\f");
                    break;
                case 110 : // 'n'
                    result.append("\n");
                    break;
                case 114 : // 'r'
                    result.append("\r");
                    break;
                case 116 : // 't'
                    result.append("\t");
                    break;
                case 117 : // 'u'
                    // The four hex digits at index + 2 through index + 5 must lie inside s; they
                    // give one char, e.g. 0041 gives 'A'.
                    if (index + 5 < s.length()) {
                        int value = 0;
                        for (int i = 0; i < 4; i++) {
                            int digit = hexValue(s.charAt(index + 2 + i));
                            if (digit < 0) {
                                return null;
                            }
                            value = value * 16 + digit;
                        }
                        result.append(new String(new char[]{
                            (char)value
                        }));
                        // Together with the += 2 below, this skips all six chars of the escape.
                        index += 4;
                    }
                    else {
                        return null;
                    }
                    break;
                default:
                    return null;
            }
            // Step past the backslash and its code letter, then copy the plain text up to the next
            // backslash.
            index += 2;
            int nextIndex = s.indexOf('\\', index);
            if (nextIndex >= 0) {
                result.append(s.substring(index, nextIndex));
            }
            else {
                result.append(s.substring(index));
            }
            index = nextIndex;
        }
        return result.toString();
    }

    /**
     * Value of a hex digit in either case, or -1 for any other char.
     */
    private static int hexValue(int c) {
        if (c >= 48 && c <= 57) {
            return c - 48;
        }
        if (c >= 65 && c <= 70) {
            return (c - 65) + 10;
        }
        if (c >= 97 && c <= 102) {
            return (c - 97) + 10;
        }
        else {
            return -1;
        }
    }
}
