package unnamed;

public class RetryPolicy
{
    public static boolean isRetryableStatus(int status)
    {
        // Only these four values count as retryable. Every other status, including other 5xx
        // codes, returns false.
        return status == 10 || status == 404 || status == 500 || status == 503;
    }
}
