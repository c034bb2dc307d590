/*
 * Treats a non-positive or missing timestamp, or a different day count, as a changed day; equal
 * day counts above zero mean no change.
 */
package unnamed;

public class TimeDiffUtils {
    public static boolean isDayChanged(final long millis, final Long lastMillis, final boolean useSameHourCheck) {
        if (millis <= 0) {
            return true;
        }

        if (lastMillis == null) {
            return true;
        }

        final long seconds = millis / 1000L;

        final long days = seconds / (60 * 60 * 24);
        final long oldDays = lastMillis.longValue() / (60 * 60 * 24);

        if (days != oldDays) {
            return true;
        }

        // The hour, minute and second checks below are reached only when both day counts are zero.
        if (days > 0) {
            return false;
        }

        final long hours = seconds / (60 * 60);
        final long oldHours = lastMillis.longValue() / (60 * 60);

        if (hours != oldHours) {
            return true;
        }

        if (seconds / 60 != lastMillis.longValue() / 60) {
            return true;
        }

        if (useSameHourCheck && hours > 0) {
            return false;
        }

        if (seconds == lastMillis.longValue()) {
            return false;
        }

        return true;
    }
}
