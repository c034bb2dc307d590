package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Error reporter that enforces a delay so a given (url,path,exception) tuple
 * is not sent twice. Useful for when logging would be excessive otherwise.
 */
public abstract class ThrottledReporter extends DefaultLogListener{
    /**
     * Delay in milliseconds during which the same error report is not sent again.
     */
    private static final int REMOVAL_DELAY_MILLIS = 15000;

    /**
     * Maximum amount of characters in the description to allow.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 100;

    /**
     * Maximum amount of characters in any other fields.
     */
    private static final int MAX_FIELD_LENGTH = 36;

    /**
     * Buffered keys of recent errors.
     */
    private final ConcurrentLinkedQueue<Long> recentKeys = new ConcurrentLinkedQueue<>();
    private final Timer timer = new Timer();

    private UserAttributeTracker reporter;

    public ThrottledReporter(UserAttributeTracker reporter) {
        this.reporter = reporter;
    }

    /**
     * Reports an error. Throttles error messages by avoiding sending (url,path,exception) tuples
     * that have been recently reported.
     */
    @Override
    public void onLog(String logTag, String fileName, String exception) {
        // Any null argument or reporter drops the log; the hash codes below need non-null fields.
        if (reporter == null || logTag == null || fileName == null || exception == null) return;

        // Disallow the exactly same combinations of errors for a while to avoid spam.
        long key = (31L * 31L * logTag.hashCode()) + (31L * fileName.hashCode()) + exception.hashCode();
        // The key combines the three hash codes as longs in field order; a repeat within the window
        // returns before anything is sent.
        if (recentKeys.contains(key)) {
            return;
        } else {
            recentKeys.add(key);
            // Each accepted key schedules its own removal, so the same tuple can report again 15
            // seconds after it was accepted.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recentKeys.remove(key);
                }
            }, REMOVAL_DELAY_MILLIS);
        }

        // Scheme prefixes are removed before keeping the first 36 characters of the tag.
        String truncatedTag = stripAndTruncate(logTag, MAX_FIELD_LENGTH, "https://", "http://");
        // Keeps the end of the path: a 50-character path loses its first 14 characters.
        String truncatedPath = lastChars(fileName);
        
        // The comparison below follows the declaration order of SignalStrength; every level
        // ordered at or before STANDARD also gets the exception report.
        SignalStrength level = resolveLevel();
        // detailed report only at STANDARD level or below
        if(level.ordinal() <= SignalStrength.STANDARD.ordinal()){
            // For "a/b/C.java" the description starts with "b/C.java"; a path without slashes is
            // used whole.
            String[] paths = fileName.split("/");
            // last two path segments
            String file =      (paths.length > 1 ? paths[paths.length-2] + "/" : "") + paths[paths.length-1];
            String truncateEx = stripAndTruncate(String.format("%s, %s", file, exception), MAX_DESCRIPTION_LENGTH);

            reporter.sendEvent(TrackingEvent.Events.networkException(truncateEx));
        }
        
        // dont send anything when the level is none.
        if(!level.equals(SignalStrength.NONE)){
            // Sent for every level except NONE, alongside any exception report above.
            reporter.sendEvent(TrackingEvent.Events.networkError(truncatedTag, truncatedPath, level.toString()));
        }
    }

    /**
     * @param message String to truncate and clean up.
     * @param limit maximum limit to keep
     * @param filters substrings to remove from the message string
     */
    private String stripAndTruncate(String message, int limit, String... filters) {
        String newMessage = message;
        for (String s : filters) {
            newMessage = newMessage.replace(s, "");
        }
        return newMessage.length() > limit ? newMessage.substring(0, limit) : newMessage;
    }

    /**
     * Limits a string to last {@link ThrottledReporter#MAX_FIELD_LENGTH} characters.
     */
    private String lastChars(String text){
        if (text.length() <= MAX_FIELD_LENGTH) {
            return text;
        }
        return text.substring(text.length() - MAX_FIELD_LENGTH);
    }

    /** @return the current reporting level */
    protected abstract SignalStrength resolveLevel();
}
