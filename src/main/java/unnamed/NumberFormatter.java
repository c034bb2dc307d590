/*
 * Formats longs through StringFormatUtils, with subclasses choosing the decimal and group
 * separators. The one-argument format passes false for the decimal-places suffix flag.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class NumberFormatter {
    private final static Pattern NUMBER_PATTERN = Pattern.compile("(\\d+([\\.,\\s]+\\d+)*)");

    public String format(long number) {
        return format(number, false);
    }

    public String format(long number, boolean decimalPlacesSuffix) {
        return StringFormatUtils.formatNumber(number, decimalPlacesSuffix, false, "", getDecimalSeparator2(), getGroupSeparator());
    }

    public abstract String getGroupSeparator();
    public abstract String getDecimalSeparator2();
}
