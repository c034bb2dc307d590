/*
 * Treats the connection-error code and HTTP 404, 500 and 503 as retryable; any other code, such as
 * 502, gives false.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;

public class RetryPolicy
{
    public static boolean isRetryableStatus(int status)
    {
        return status == NetworkCallContext.CONNECTION_ERROR || status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_INTERNAL_ERROR || status == HttpURLConnection.HTTP_UNAVAILABLE;
    }
}
