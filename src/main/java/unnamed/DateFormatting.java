/*
 * Contract for pattern-based parsing and formatting in local time or UTC, plus formatting by
 * DateStyle for date and time.
 */
package unnamed;

import java.util.Date;

public interface DateFormatting {
    enum DateStyle { FULL, LONG, MEDIUM, SHORT };

    Date parse(String dateString, String pattern);
    Date parseUtc(String dateString, String pattern);
    String format2(Date date, String pattern);
    String formatUtc(Date date, String pattern);
    String formatStyled(Date date, DateStyle dateStyle, DateStyle timeStyle);
}
