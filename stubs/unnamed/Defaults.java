package unnamed;

/** Stand-in for the push SDK's defaults: device registration retries, inbox lifetime (seconds). */
public class Defaults {
    public static final Long DEFAULT_BASE_DELAY = 5000L;
    public static final int DEFAULT_MAX_RETRIES = 5;
    public static final long INBOX_INVALIDATION_INTERVAL = 3600L;
}
