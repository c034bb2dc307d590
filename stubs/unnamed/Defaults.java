package unnamed;

/** Stand-in for the push SDK's defaults for device registration retries. */
public class Defaults {
    public static final Long DEFAULT_BASE_DELAY = 5000L;
    public static final int DEFAULT_MAX_RETRIES = 5;
}
