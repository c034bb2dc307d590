package unnamed;

/** Stand-in for the push SDK's retry delay strategy: the delay in ms for a retry count. */
public interface BackoffStrategy {
    long transform(Long baseDelay, int retryCount);
}
