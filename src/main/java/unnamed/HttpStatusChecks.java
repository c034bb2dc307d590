package unnamed;

public class HttpStatusChecks
{
    /**
     * Statuses 10, 500 and 503. CrmCallContext neither logs nor parses the body for these.
     */
    public static boolean isRetryableStatus(int statusCode) {
        return (statusCode == 10 ||
                statusCode == 500 ||
                statusCode == 503);
    }
}
