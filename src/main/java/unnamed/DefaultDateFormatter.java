/*
 * Parses and formats dates with a fresh SimpleDateFormat per call, so no format object is shared
 * between calls. Pattern methods use Locale.ROOT with either the default time zone or UTC.
 * formatStyled instead builds a default-locale style format and copies its pattern. Null or empty
 * input strings and null dates return null before any format is built.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DefaultDateFormatter implements DateFormatting {
    /**
     * A null pattern becomes empty and a null locale becomes the default, so the constructor never
     * receives null.
     */
    private static SimpleDateFormat createFormat(String pattern, Locale locale) {
        if (pattern == null) {
            pattern = "";
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return new SimpleDateFormat(pattern, locale);
    }

    /**
     * Copies the pattern into a new default-locale format. Any DateFormat other than
     * SimpleDateFormat is logged and replaced.
     */
    private static SimpleDateFormat toSimpleFormat(DateFormat initialFormat) {
        SimpleDateFormat format;
        if (initialFormat instanceof SimpleDateFormat) {
            format = (SimpleDateFormat) initialFormat;
            return createFormat(format.toPattern(), null);
        } else {
            LogFacade.error("[DateTimeFormatter] - could not find valid date/time formatter (creating default with empty pattern)");
            return createFormat("", null);
        }
    }

    /**
     * DateStyle ordinals stand in for DateFormat's style constants, and they match only while the
     * enum keeps its FULL, LONG, MEDIUM, SHORT order; for example, SHORT has ordinal 3, equal to
     * DateFormat.SHORT. A null style leaves out that part, and two nulls give a MEDIUM date and
     * time.
     */
    private static SimpleDateFormat createStyledFormat(DateStyle dateStyle, DateStyle timeStyle) {
        if (dateStyle == null && timeStyle == null) {
            return toSimpleFormat(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()));
        } else if (dateStyle == null) {
            return toSimpleFormat(DateFormat.getTimeInstance(timeStyle.ordinal(), Locale.getDefault()));
        } else if (timeStyle == null) {
            return toSimpleFormat(DateFormat.getDateInstance(dateStyle.ordinal(), Locale.getDefault()));
        } else {
            return toSimpleFormat(DateFormat.getDateTimeInstance(dateStyle.ordinal(), timeStyle.ordinal(), Locale.getDefault()));
        }
    }

    private static Date parseDate(String dateString, String pattern, TimeZone zone) {
        // Locale.ROOT keeps month and day names independent of the device language, unlike
        // formatStyled.
        final SimpleDateFormat format = createFormat(pattern, Locale.ROOT);

        if (zone != null) {
            format.setTimeZone(zone);
        }

        try {
            // Unparseable text yields null instead of an exception.
            return format.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String formatDate(Date date, String pattern, TimeZone zone) {
        final SimpleDateFormat format = createFormat(pattern, Locale.ROOT);

        if (zone != null) {
            format.setTimeZone(zone);
        }

        return format.format(date);
    }

    @Override
    public Date parse(String dateString, String pattern) {
        if (dateString == null || dateString.isEmpty()) {
            return null;
        }

        return parseDate(dateString, pattern, null);
    }

    @Override
    public Date parseUtc(String dateString, String pattern) {
        if (dateString == null || dateString.isEmpty()) {
            return null;
        }

        // Unless the pattern carries its own zone, the text is read as UTC rather than local time.
        return parseDate(dateString, pattern, TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String format2(Date date, String pattern) {
        if (date == null) {
            return null;
        }

        return formatDate(date, pattern, null);
    }

    @Override
    public String formatUtc(Date date, String pattern) {
        if (date == null) {
            return null;
        }

        return formatDate(date, pattern, TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String formatStyled(Date date, DateStyle dateStyle, DateStyle timeStyle) {
        if (date == null) {
            return null;
        }

        final SimpleDateFormat format = createStyledFormat(dateStyle, timeStyle);
        return format.format(date);
    }
}
