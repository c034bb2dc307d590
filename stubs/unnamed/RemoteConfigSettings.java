/*
 * Unset builder values stay 0 here, whereas Firebase's builder defaults to a 12-hour minimum fetch
 * interval and a 60-second fetch timeout.
 */
package unnamed;

/** Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings, as the code names it). */
public class RemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;
    private final long fetchTimeoutInSeconds;

    private RemoteConfigSettings(Builder b) {
        minimumFetchIntervalInSeconds = b.minimumFetchInterval;
        fetchTimeoutInSeconds = b.fetchTimeout;
    }

    public long getMinimumFetchIntervalInSeconds() { return minimumFetchIntervalInSeconds; }

    public long getFetchTimeoutInSeconds() { return fetchTimeoutInSeconds; }

    public static class Builder {
        private long minimumFetchInterval;
        private long fetchTimeout;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) { minimumFetchInterval = seconds; return this; }

        public Builder setFetchTimeoutInSeconds(long seconds) { fetchTimeout = seconds; return this; }

        public RemoteConfigSettings build() { return new RemoteConfigSettings(this); }
    }
}
