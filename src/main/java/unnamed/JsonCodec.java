/*
 * Converts between JSON text and trees of Hashtable (objects), Vector (arrays), String, Number,
 * Boolean and null. Writing recurses through writeValue and writeObject into one StringBuffer and
 * reports failure as false, which toJson turns into null. An unsupported type or a non-String key
 * anywhere fails the whole tree. Reading hands the text to JsonParser and returns null on a syntax
 * error or on trailing text, which is the same result as the JSON literal null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JsonCodec {
    public static String toJson(Object value) {
        StringBuffer sb = new StringBuffer();
        if (writeValue(sb, value)) {
            return sb.toString();
        }
        return null;
    }

    public static Object fromJson(String json) {
        return parseJson(json);
    }

    private static Object parseJson(String json) {
        if (json == null) {
            return null;
        }
        JsonParser parser = new JsonParser(json);
        Object result = parser.parseValue();
        // The failure sentinel separates errors from a parsed null; text left after the value also
        // rejects the input, e.g. "1 2".
        if (parser.isAtEnd() && result != JsonParser.failure) {
            return result;
        }
        else {
            return null;
        }
    }

    private static boolean writeObject(StringBuffer sb, Hashtable table) {
        sb.append("{");
        int count = 0;
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            if (count != 0) {
                sb.append(",");
            }
            Object key = e.nextElement();
            if (!(key instanceof String)) {
                // toJson discards the partly written buffer, so this early return needs no
                // cleanup.
                return false;
            }
            String s = (String)key;
            writeString(sb, s);
            sb.append(":");
            if (!writeValue(sb, table.get(s))) {
                return false;
            }
            count++;
        }
        sb.append("}");
        return true;
    }

    private static boolean writeValue(StringBuffer sb, Object value) {
        if (value == null) {
            sb.append("null");
            return true;
        }
        else if (value instanceof Float) {
            // Going through toString keeps the short decimal form, so 0.1f is written as 0.1
            // rather than its widened binary value.
            value = Double.valueOf(value.toString());
        }
        if (value instanceof Number) {
            writeNumber(sb, ((Number)value).doubleValue());
            return true;
        }
        else if (value instanceof Boolean) {
            sb.append(((Boolean)value).booleanValue() ? "true" : "false");
            return true;
        }
        else if (value instanceof String) {
            writeString(sb, (String)value);
            return true;
        }
        else if (value instanceof Vector) {
            Vector elements = (Vector)value;
            sb.append("[");
            for (int i = 0; i < elements.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                if (!writeValue(sb, elements.elementAt(i))) {
                    return false;
                }
            }
            sb.append("]");
            return true;
        }
        else if (value instanceof Hashtable) {
            if (!writeObject(sb, (Hashtable)value)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private static void writeString(StringBuffer sb, String s) {
        int from;
        int len;
        // The exact string "null" is written as the bare literal, so it reads back as null and not
        // as a string.
        if (s.equals("null")) {
            sb.append("null");
            return;
        }
        sb.append("\"");
        from = 0;
        len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Quote and backslash get a backslash prefix. Any char outside printable ASCII (0x20
            // to 0x7E) becomes a backslash, the letter u and four lowercase zero-padded hex
            // digits, so a newline becomes u000a after the backslash.
            if (c < ' ' || c > '~' || c == '\\' || c == '"') {
                if (from < i) {
                    sb.append(s.substring(from, i));
                }
                // Plain runs are copied as one substring; from marks where the next run starts.
                from = i + 1;
                if (c == '\"') {
                    sb.append("\\\"");
                }
                else if (c == '\\') {
                    sb.append("\\\\");
                }
                else {
                    sb.append("\\u");
                    String hex = Integer.toHexString(c);
                    int padding = 4 - hex.length();
                    for (int j = 0; j < padding; j++) {
                        sb.append("0");
                    }
                    sb.append(hex);
                }
            }
        }
        if (from < len) {
            sb.append(s.substring(from, len));
        }
        sb.append("\"");
    }

    private static void writeNumber(StringBuffer sb, double number) {
        int intValue = (int)number;
        // Whole values in int range print without a fraction: 3.0 gives "3" and 2.5 gives "2.5".
        // 1e10 fails the test because the cast clamps to 2147483647, so it prints "1.0E10".
        if (intValue == number) {
            sb.append("" + intValue);
        }
        else {
            sb.append("" + number);
        }
    }
}
