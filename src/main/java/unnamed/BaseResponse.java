package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.Hashtable;

/**
 * Base class for responses coming from a backend service.
 * Provides access to the HTTP headers and extracts the error status.
 */
public class BaseResponse extends ConfigReader implements ResponseStatus {
    private static final LevelLogger LOG = Logging.getLogger("NRGS");

    // Identify a factory that knows how to create an instance of this class.
    // Note: this Java anonymous class acts as a static member.
    static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new BaseResponse(values, headers, statusCode);
        }
    };

    private final ConfigAccessor responseHeaders;
    private final int statusCode;
    private final String message;
    private final String errorMessage;
    private final String errorCode;
    // The NetworkCallContext bound to this response.
    private NetworkCallContext networkCallContext;
    // The ResponseListener used for receiving the server response.
    private ResponseListener callback;

    /**
     * @param values        the raw response
     * @param headers       the HTTP headers
     * @param statusCode    the HTTP protocol status code
     */
    BaseResponse(Hashtable values, Hashtable headers, int statusCode) {
        // super(values) must run first so the message and error fields below can be read from the
        // body.
        super(values);
        this.statusCode = statusCode;
        responseHeaders = new ConfigAccessor(headers);
        message = getString2("message", (String) null);
        errorMessage = getString2("errorMessage", (String) null);
        String code = getString2("errorCode", (String) null);
        // A body with only "code" still yields an error code, for example {"code":"x"} gives x.
        errorCode = code == null ? getString2("code", (String) null) : code;
        if (LOG.traceEnabled) {
            String requestId = getRequestId();
            Logging.log("[" + getClass().getSimpleName() + "] - REQUEST ID: "
                    + ((requestId == null) ? "not found" : requestId));
        }
    }

    /**
     * Sets the values.
     */
    @Override
    protected void initValues(Hashtable values) {
        // Overridden so subclasses can swap the values being read. The message fields are captured
        // in the constructor and do not follow a swap.
        super.initValues(values);
    }

    /**
     * Gets the values.
     */
    @Override
    protected Hashtable getValues() {
        return super.getValues();
    }

    /**
     * Returns the message, or else the error message.
     */
    public String checkValues() {
        // message wins over errorMessage. The result is null when neither field was present.
        if (message != null) {
            return message;
        } else if (errorMessage != null) {
            return errorMessage;
        }
        return null;
    }

    public String getMessage() {
        return checkValues();
    }

    /** The name some callers use for {@link #checkValues()}. */
    public String getErrorMessage() {
        return checkValues();
    }

    /**
     * Returns the unique request ID, provided by the backend service.
     */
    public String getRequestId() {
        return responseHeaders.getString("X-nrgs-requestId", (String) null);
    }

    @Override
    public int getStatusCode() {
        // Returns a code normalized from the HTTP status and the parsed status, not the raw HTTP
        // code.
        return ResponseParsers.normalizeErrorCode(statusCode, status);
    }

    /**
     * Returns the general outcome of a request.
     *
     * @return the ErrorStatus instance
     */
    ErrorStatus getStatus() {
        return status;
    }

    /**
     * Bind this object to a NetworkCallContext. This allows calling the 'send()' method.
     *
     * @param callback the ResponseListener implementation to be used for receiving the server response.
     */
    void bindContext(NetworkCallContext context, ResponseListener callback) {
        this.networkCallContext = context;
        this.callback = callback;
    }

    /**
     * Sends a request through the bound NetworkCallContext and ResponseListener.
     *
     * @return a result object
     */
    public HttpResult send() {
        // Read into a local once so the null check and the call use the same reference even if
        // bindContext runs in between.
        NetworkCallContext context = networkCallContext;
        if (context == null) {
            // Calling send() before bindContext sends nothing and returns an error result with
            // code 1004.
            return new HttpResult(new ErrorStatus(1004));
        }
        return context.execute(callback);
    }
}
