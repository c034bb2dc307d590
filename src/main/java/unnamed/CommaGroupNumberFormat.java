/*
 * Fixes the group separator to a comma and takes the decimal separator from the default locale's
 * DecimalFormatSymbols.
 */
package unnamed;

import java.text.DecimalFormatSymbols;

public class CommaGroupNumberFormat extends NumberFormatter {
    @Override
    public String getDecimalSeparator2() {
        return String.valueOf(new DecimalFormatSymbols().getDecimalSeparator());
    }

    @Override
    public String getGroupSeparator() {
        return ",";
    }
}
