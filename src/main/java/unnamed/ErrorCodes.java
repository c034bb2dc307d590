/*
 * Translates raw HTTP and network status codes into the ResponseCallback constants, and looks up
 * the localized text used when no error message is available.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;

/**
 * Defines common error codes recognized as part of framework layer
 * as well as an abstract callback interface.
 */
public class ErrorCodes {
    /**
     * OK, BAD_REQUEST, UNAUTHORIZED, FORBIDDEN and NOT_FOUND have the same values as the HTTP
     * codes; UNKNOWN_ERROR (-1) and CONNECTION_ERROR (10) lie outside the HTTP range.
     */
    public static interface ResponseCallback<T> {
        public final static int OK = 200;
        public static final int UNAUTHORIZED = 401;
        public static final int BAD_REQUEST = 400;
        public static final int NOT_FOUND = 404;
        public static final int FORBIDDEN = 403;
        public static final int UNKNOWN_ERROR = -1;
        public static final int CONNECTION_ERROR = 10;

        /**
         * result is the normalized code; resultMapping is the typed payload and may be null when
         * the response had an unexpected type.
         */
        void onResult(int result, T resultMapping, Object responseObject, String errorMessage);
    }

    public static String getUnknownErrorMessage(final GameContext gameContext) {
        return gameContext.getTextResolver().lookupInContext("loc_error_msg_unknown");
    }

    /**
     * Only the five listed HTTP codes and the network layer's connection-error code are kept. Any
     * other code, such as 201 or 500, becomes UNKNOWN_ERROR, so a caller sees OK only for exactly
     * 200.
     */
    public static int normalizeStatusCode(int code) {
        switch (code) {
            case HttpURLConnection.HTTP_OK:
                return ResponseCallback.OK;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                return ResponseCallback.BAD_REQUEST;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return ResponseCallback.NOT_FOUND;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return ResponseCallback.FORBIDDEN;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return ResponseCallback.UNAUTHORIZED;
            case NetworkCallContext.CONNECTION_ERROR:
                return ResponseCallback.CONNECTION_ERROR;
            default:
                return ResponseCallback.UNKNOWN_ERROR;
        }
    }
}
