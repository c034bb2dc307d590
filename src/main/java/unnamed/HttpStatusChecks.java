/*
 * Treats connection errors and HTTP 500 and 503 as retryable; CrmCallContext skips logging and
 * JSON parsing for these.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;

public class HttpStatusChecks
{
    public static boolean isRetryableStatus(int statusCode) {
        return (statusCode == NetworkCallContext.CONNECTION_ERROR ||
                statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                statusCode == HttpURLConnection.HTTP_UNAVAILABLE);
    }
}
