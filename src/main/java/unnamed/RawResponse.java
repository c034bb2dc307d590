package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.Hashtable;

/**
 * Response holding the raw body coming from a backend service.
 * Provides access to the HTTP headers.
 */
public class RawResponse implements ResponseStatus {
    private static final LevelLogger LOG = Logging.getLogger("NRGS");

    // Identify a factory that knows how to create an instance of this class.
    // Note: this Java anonymous class acts as a static member.
    static final ResponseFactory FACTORY = new ResponseFactory<String>() {
        @Override
        public ResponseStatus create(String response, Hashtable headers, int statusCode) {
            return new RawResponse(response, headers, statusCode);
        }
    };

    // The general outcome of a request.
    private ErrorStatus status = new ErrorStatus();

    // Keep a copy of the HTTP response headers.
    private final ConfigAccessor responseHeaders;

    // The raw body of the HTTP response.
    private final String body;

    /**
     * The raw HTTP code exactly as received. BaseResponse instead normalizes it against the parsed
     * status.
     */
    private final int statusCode;

    // The NetworkCallContext bound to this response.
    private NetworkCallContext networkCallContext;

    // The ResponseListener used for receiving the server response.
    private ResponseListener callback;

    /**
     * Stores the raw response and its headers.
     *
     * @param response the raw response
     * @param headers  the HTTP headers
     */
    RawResponse(String response, Hashtable headers, int httpStatusCode) {
        // The body is kept unparsed. FACTORY is typed for String, unlike the Hashtable factories
        // of BaseResponse subclasses.
        this.body = response;
        this.statusCode = httpStatusCode;
        responseHeaders = new ConfigAccessor(headers);
        // The request id is looked up only when trace logging is on. A missing header is logged as
        // "not found".
        if (LOG.traceEnabled) {
            String requestId = getRequestId();
            Logging.log(
                    "[" + getClass().getSimpleName() + "] - REQUEST ID: "
                            + ((requestId == null) ? "not found" : requestId));
        }
    }

    /**
     * Gets the raw response body.
     */
    public String getBody() {
        return body;
    }

    /**
     * Gets the message or error message string.
     */
    public String getMessage() {
        // Parses the body again on every call. For {"message":"x"} it returns x. For an object
        // without message, a non-object or unparsable text, it returns the whole body.
        String response = getBody();
        // Prefer the "message" field of a JSON object body.
        Object responseJson = JsonCodec.fromJson(response);
        if (responseJson instanceof Hashtable) {
            String message = new ConfigReader((Hashtable) responseJson)
                .getString2("message", (String) null);
            if (message != null) {
                return message;
            }
        }
        // Otherwise use the raw string.
        return response;
    }

    /**
     * Returns the unique request ID, provided by the backend service.
     *
     * @return the requestId
     */
    public String getRequestId() {
        // Null when the response carries no X-nrgs-requestId header.
        return responseHeaders.getString("X-nrgs-requestId", (String) null);
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Bind this object to a NetworkCallContext. This allows calling the 'send()' method.
     *
     * @param callback the ResponseListener implementation to be used for receiving the server response.
     */
    void bindContext(NetworkCallContext context, ResponseListener callback) {
        // Rebinding replaces the earlier context and callback, and send() uses the last binding.
        this.networkCallContext = context;
        this.callback = callback;
    }

    /**
     * Sends a request through the bound NetworkCallContext and ResponseListener.
     *
     * @return a result object
     */
    public HttpResult send() {
        // Calling send() before bindContext sends nothing and returns an error result with code
        // 1004.
        if (networkCallContext == null) {
            return new HttpResult(new ErrorStatus(1004));
        }
        return networkCallContext.execute(callback);
    }
}
