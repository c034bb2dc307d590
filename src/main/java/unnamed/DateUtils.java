/*
 * Parses and formats dates through one DateFormatting instance installed with setFormatter; until
 * one is installed, each parse and format method returns null. Date-only input is cut at the first
 * 'T' and read as yyyy-MM-dd, while parseIsoDateTime tries a fixed series of date-time patterns
 * and keeps the first result that is not null.
 */
package unnamed;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class DateUtils {

    private static final String DATE_DEFAULT_PATTERN = "yyyy-MM-dd";
    private static DateFormatting formatter = null;

    /**
     * Only the first non-null instance is kept; later calls and null arguments leave the current
     * formatter in place.
     */
    public static void setFormatter(DateFormatting instance) {
        if (null == formatter && null != instance)
            formatter = instance;
    }

    /**
     * Null whenever parseDate yields null, because toCalendar passes a null Date through.
     */
    public static GregorianCalendar parseCalendar(String date, String pattern) {
        final Date date0 = parseDate(date, pattern);
        return toCalendar(date0);
    }

    public static GregorianCalendar toCalendar(Date date) {
        if (null == date)
            return null;
        // Each call builds a new calendar in the default time zone and locale, set to the given
        // instant.
        GregorianCalendar greg = new GregorianCalendar();
        greg.setTime(date);
        return greg;
    }

    /**
     * Uses the formatter's parseUtc instead of parse; parseIsoDateTime moves on to its next
     * pattern only when this returns null.
     */
    public static Date tryParseDate(String date, String pattern) {
        return formatter != null ? formatter.parseUtc(date, pattern) : null;
    }

    public static Date parseDate(String date, String pattern) {
        return formatter != null ? formatter.parse(date, pattern) : null;
    }

    /**
     * Only the text before the first 'T' is parsed, so a date-time string is read as its date
     * part; a value without 'T' is used whole.
     */
    public static Date parseDateOnly(String value, String pattern) {
        if (null == value || value.isEmpty() || null == pattern)
            return null;
        String date = value.split("T")[0];
        return parseDate(date, pattern);
    }

    public static Date parseIsoDate(String value) {
        return parseDateOnly(value, DATE_DEFAULT_PATTERN);
    }

    /**
     * Order matters: a string that an earlier pattern accepts never reaches the later ones.
     */
    public static Date parseIsoDateTime(String value) {
        if (null == value || value.isEmpty())
            return null;

        // test if UTC timezone is expected
        Date result = tryParseDate(value,"yyyy-MM-dd'T'HH:mm:ss'Z'");

        // test if a numeric timezone offset is expected
        if (null == result)
            result = tryParseDate(value,"yyyy-MM-dd'T'HH:mm:ssZ");

        // retry with the offset written as a UTC+ timezone id
        if (null == result)
            result = tryParseDate(value.replace("+","UTC+"),"yyyy-MM-dd'T'HH:mm:ssZ");

        // test if fractional seconds followed by a timezone are expected
        if (null == result)
            result = tryParseDate(trimFractionalSeconds(value),"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // test without timezone
        if (null == result)
            result = tryParseDate(value,"yyyy-MM-dd'T'HH:mm:ss");

        if (null == result) {
            final String[] parts = value.split(":");
            if (parts.length == 3 && parts[2].length() == 2)
                result = tryParseDate(value,"yyyy-MM-dd'T'HH:mm:ss");
        }
        
        return result;
    }

    /**
     * Only the first match is examined: '10:20:30.1234567Z' becomes '10:20:30.123Z', while three
     * or fewer fraction digits, or no match, return the input unchanged.
     */
    public static String trimFractionalSeconds(String val) {
        // cut fractional seconds with more than three digits down to three
        final Pattern expression = Pattern.compile("([\\d\\-:T]+\\.)(\\d+)(Z?)");
        final Matcher matches = expression.matcher(val);
        if (matches.find()) {
            final String fragment = matches.group(2);
            if (fragment.length() > 3)
                val = val.substring(0, matches.start(2)) + fragment.substring(0, 3) + val.substring(matches.end(2));
        }
        return val;
    }

    /**
     * formatter is not checked here, but parseIsoDate yields a Date only when a formatter is
     * installed, so formatStyled is reached only with one present; anything after 'T' in the input
     * is ignored.
     */
    public static String formatParsed(String iso8601Date, DateFormatting.DateStyle style) {
        final Date date = parseIsoDate(iso8601Date);
        return date != null
                ? formatter.formatStyled(date, style, null)
                : null;
    }

    public static String formatMedium(String iso8601Date) {
        return formatParsed(iso8601Date, DateFormatting.DateStyle.MEDIUM);
    }

    public static String formatDate(Date date, String pattern) {
        if (formatter != null && date != null)
            return formatter.format2(date, pattern);
        return null;
    }

    public static String formatWithZone(Date date, String pattern) {
        if (formatter != null && date != null)
            return formatter.formatUtc(date, pattern);
        return null;
    }

    public static String formatDate(Date date, DateFormatting.DateStyle style) {
        if (formatter != null && date != null)
            return formatter.formatStyled(date, style, null);
        return null;
    }

    /**
     * Passes both styles, whereas the single-style overload passes null as the second.
     */
    public static String formatDateRange(Date date, DateFormatting.DateStyle startStyle, DateFormatting.DateStyle endStyle) {
        if (formatter != null && date != null)
            return formatter.formatStyled(date, startStyle, endStyle);
        return null;
    }
}
