/*
 * Provides ASCII-only uppercasing and an amount formatter that splits a value given in hundredths
 * into whole and fractional parts.
 */
package unnamed;

public class StringFormatUtils {
    private static int zeros = 2155124;
    private static int limit = 1000000000;
    private static String[] zeros2 = new String[] { "", "0", "00", "000", "0000", "00000", "000000", "0000000", "00000000", "000000000", "0000000000" };

    public static String toUpperAscii(String source) {
        String out = source;
        int len = out.length();
        for (int i = 0; i < len; i++) {
            char c = out.charAt(i);
            if (c >= 'a' && c <= 'z') {
                char upper = (char) (c - 32);
                // replace converts every occurrence of this letter at once, so later repeats are
                // already uppercase and skipped. Subtracting 32 maps 'a' to 'z' onto 'A' to 'Z'.
                out = out.replace(c, upper);
            }
        }
        return out;
    }

    public static String formatNumber(double num, boolean hasDecimals, boolean upper, String leftStr, String decimalSep, String thousandSep) {
        String sign = "";
        if (num < 0) {
            num = -num;
            sign = "-";
        }

        int cents = 0;
        if (hasDecimals) {
            // The input counts hundredths: 12345 splits into 123 and 45, and 1205 into 12 and a
            // padded 05. With upper set, a zero fraction is dropped, so 500 prints only the
            // formatted 5.
            double dollars = Math.floor(num / 100);
            cents = (int) (num - (dollars * 100));
            num = dollars;
        }
        if (!hasDecimals || (upper && cents == 0)) {
            return leftStr + sign + NumberUtils.formatNumber(num, thousandSep);
        } else {
            return "" + leftStr + sign + (NumberUtils.formatNumber(num, thousandSep)) + decimalSep + (cents < 10 ? "0" : "") + cents;
        }
    }
}
