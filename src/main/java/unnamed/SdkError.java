/*
 * Maps integer error codes to English messages. Codes 0 to 5 are defined here; 400, 401, 404 and
 * 500 are HTTP statuses that HttpRequestTask puts in arg1; every other value gets a generic
 * message. A new constant equal to one of these HTTP codes would duplicate a case label and fail
 * to compile.
 */
package unnamed;

import javax.net.ssl.HttpsURLConnection;

public final class SdkError {
    public static final int NO_ERROR = 0;
    public static final int NETWORK_FAILURE = 1;
    public static final int PARSING_ERROR = 2;
    public static final int INVALID_EMAIL_FORMAT = 3;
    public static final int EMPTY_BODY = 4;
    public static final int CHAT_INIT_NOT_ACKNOWLEDGED = 5;

    /**
     * Examples: 0 returns "", 401 returns the apikey message, and 403 returns "An error occurred".
     */
    public static String errorMessage(int errorCode) {
        String errorMsg = "";
        switch (errorCode){
            case NO_ERROR:
                break;
            case NETWORK_FAILURE:
                errorMsg = "Network unavailable";
                break;
            case PARSING_ERROR:
                errorMsg = "Data cannot be parsed";
                break;
            case INVALID_EMAIL_FORMAT:
                errorMsg = "Invalid email format";
                break;
            case EMPTY_BODY:
                errorMsg = "Body cannot be empty";
                break;
            case CHAT_INIT_NOT_ACKNOWLEDGED:
                errorMsg = "Agent has not acknowledged the chat";
                break;
            case HttpsURLConnection.HTTP_BAD_REQUEST:
                errorMsg = "Request malFormed";
                break;
            case HttpsURLConnection.HTTP_UNAUTHORIZED:
                errorMsg = "Not authorized/invalid apikey";
                break;
            case HttpsURLConnection.HTTP_NOT_FOUND:
                errorMsg = "File not found";
                break;
            case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                errorMsg = "Server error";
                break;
            default:
                errorMsg = "An error occurred";
        }
        return errorMsg;
    }
}
