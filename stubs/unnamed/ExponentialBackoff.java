package unnamed;

/** Stand-in for the push SDK's exponential backoff: base delay doubled per retry. */
public class ExponentialBackoff implements BackoffStrategy {
    @Override
    public long transform(Long baseDelay, int retryCount) {
        return baseDelay << Math.min(retryCount, 16);
    }
}
