/*
 * Parses decimal strings leniently with a fallback value, and formats rounded numbers with
 * thousands grouping.
 */
package unnamed;

public class NumberUtils {
    public static double parseDoubleOrDefault(String value, double defaultValue) {
        double result = defaultValue;
        if (value == null) {
            return defaultValue;
        }
        try {
            // A leading '+' is removed and the rest trimmed before parsing; the exact words NaN
            // and Infinity, and any text Double.parseDouble rejects, give defaultValue.
            if (value.startsWith("+")) {
                result = Double.parseDouble(value.substring(1).trim());
            }
            else if (value.equals("NaN") || value.equals("Infinity")) {
                result = defaultValue;
            }
            else {
                result = Double.parseDouble(value);
            }
        }
        catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    public static double parseDouble(String value) {
        return parseDoubleOrDefault(value, 0);
    }

    public static String formatNumber(double number, String space) {
        String sign = "";
        if (number < 0) {
            number = -number;
            sign = "-";
        }
        // Works on the absolute value rounded to the nearest whole number, so -1234567.6 becomes
        // 1234568 with sign "-".
        number = Math.round(number);
        return sign + formatGroups(number, space);
    }

    private static String formatGroups(double number, String space) {
        String result = "";
        if (number >= 1000 && number < 1.0e100) {
            // Splits off the last three digits and recurses on the rest, zero-padding the lower
            // groups: 1234568 gives 1, 234 and 568, so "1,234,568" with ","; 1005 gives "1,005".
            double p = Math.floor(number / 1000.0);
            result = "" + (int)(number - p * 1000);
            while (result.length() < 3) {
                result = "0" + result;
            }
            result = formatGroups(p, space) + space + result;
        }
        else {
            result = "" + (int)number;
        }
        return result;
    }
}
