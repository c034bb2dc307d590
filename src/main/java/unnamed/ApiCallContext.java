/*
 * Handles the reply to one API call. onResponse normalizes the status code and drops the body for
 * statuses that ResponseParsers treats as retryable. On an unauthorized reply it tries to
 * reconnect, and it turns the body into a Hashtable when the response factory's type is Hashtable.
 * It then builds the response through responseFactory, hands it to the optional listener and binds
 * this context to it. Finally it either sends the response again, when the status is listed in the
 * retry configuration, or finishes and delivers it. The retry configuration and the listener are
 * the only state held here; everything else comes from NetworkCallContext.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.lang.reflect.Type;
import java.util.Hashtable;

/**
 * Call context
 */
public class ApiCallContext extends NetworkCallContext implements ResponseListener {

    /**
     * Shared by every context. The constructor reads its trace flag once per context, and its info
     * flag gates the response dumps in onResponse.
     */
    protected static LevelLogger LOG = Logging.getLogger("NRGS");

    // Context
    private ClassInfo retryConfig;
    /**
     * May be null, or replaced through setListener; notifyListener checks it on each response.
     */
    private NrgsClient listener;

    public ApiCallContext(ResponseStatusListener target,
                          HttpRequest request,
                          ResponseFactory factory,
                          LoginFlow login,
                          HttpCallFactory httpFactory,
                          ClassInfo retryConfig,
                          Lifecycle lifecycle,
                          NrgsClient listener) {
        // Without a retry configuration, the superclass receives 0 in place of retryConfig.id.
        super(target, lifecycle, request, factory, login, httpFactory, retryConfig != null ? retryConfig.id : 0, LOG);

        this.listener = listener;
        this.retryConfig = retryConfig;

        setLoggingEnabled(LOG.traceEnabled);
    }

    /**
     * Runs connectRequest with this context and returns its result whatever the outcome; a failure
     * is only logged at trace level. onResponse treats a valid result as having taken over the
     * call.
     */
    public HttpResult handleExpiredSession() {
        HttpResult sessionResult = connectRequest(this);
        if (!sessionResult.request.isValid()) {
            LOG.trace("Expired session handler failed with code " + sessionResult.request.getStatusCode());
        }
        return sessionResult;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Handler methods
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResponse(String data, Hashtable headers, int statusCode) {
        // Starts as the raw body, so factories whose type is not Hashtable, such as string-based
        // ones, receive the text unchanged.
        Object parsed = data;
        // Normalizing first means every later check, the retry lookup included, sees 2000 for
        // codes outside the known set.
        statusCode = normalizeStatusCode(statusCode);

        // assign data only if not a transient network error
        if (!ResponseParsers.isRetryableStatus(statusCode)) {
            // The dump is gated by the info flag, although the helper methods write at verbose
            // level.
            if (LOG.infoEnabled) {
                logStatusCode(statusCode);
                logHeaders(headers);
                truncateLog(data);
            }
            // If reconnecting yields a valid result, onResponse returns without building,
            // notifying or delivering anything. If reconnecting fails, the unauthorized reply is
            // parsed and delivered like any other.
            if (statusCode == HTTP_UNAUTHORIZED && hasConnector()) {
                // invalid session, attempt to connect (data is dropped at this point)
                HttpResult expired = handleExpiredSession();
                if (expired.request.isValid()) {
                    return;
                }
            }

            // Deserialize response
            Type type = GenericTypes.resolveType(responseFactory);
            // Compares string forms. A resolved raw Hashtable class matches, but a parameterized
            // type, whose string form lists its type arguments, does not and keeps the raw body.
            if (type != null && type.toString().equals(Hashtable.class.toString())) {
                // If allowed, try to deserialize to Hashtable
                if (data != null && data.length() == 0) {
                    // an empty body becomes an empty table
                    parsed = new Hashtable<>();
                } else {
                    parsed = JsonCodec.fromJson(data);
                }

                // Values that are not a table get wrapped into one
                if (parsed != null && !(parsed instanceof Hashtable)){
                    // Example: a body of [1,2] with HTTP_OK becomes a table holding the parsed
                    // list under __content__. The same body with HTTP_NOT_FOUND becomes a table
                    // whose message is the original text. A null parse result is left unwrapped.
                    Hashtable wrapper = new Hashtable<>();
                    if (statusCode == HTTP_OK || statusCode == HTTP_CREATED){
                        // Result is valid JSON - but not a valid hash -> wrap in __content__
                        wrapper.put("__content__", parsed);
                    } else {
                        // Result might or might not be JSON -> wrap in `message`
                        LOG.verbose("JSON deserialization failed for: " + data);
                        // Stores the raw text rather than the parsed value.
                        wrapper.put("message", data);
                    }
                    parsed = wrapper;
                }
            }
        } else {
            data = null;
            // For these statuses the factory below builds its response from a null body.
            parsed = null;
        }

        if (responseFactory != null) {
            // Construct our response object.
            ResponseStatus result = responseFactory.create(parsed, headers, statusCode);
            // The listener sees every built response, including one about to be retried, before it
            // is bound or delivered.
            notifyListener(result);
            // bind this call context to the response
            handleResponse(result, this, this);

            // Check status & retry mechanism
            boolean willRetry = canRetry() && retryConfig != null && retryConfig.indices != null && retryConfig.indices.contains(statusCode);

            // A retry needs canRetry, a configuration with indices, and the normalized status
            // among them. For example, with HTTP_SERVER_UNAVAILABLE in the indices, such a reply
            // is sent again; an unknown code would need 2000 in the list.
            if (willRetry) {
                // retry
                if (result instanceof BaseResponse) {
                    // The attempt is counted before sending, so it is used up even when the nested
                    // request is not valid.
                    consumeAttempt();
                    HttpResult nested = ((BaseResponse) result).send();
                    // A valid nested request ends this call without delivering the current result;
                    // an invalid one falls through to finish and deliver it.
                    if (nested.request.isValid()) {
                        return;
                    }
                }
                // Same retry path for string-bodied responses, which bind and send through their
                // own class.
                if (result instanceof RawResponse) {
                    consumeAttempt();
                    HttpResult nested = ((RawResponse) result).send();
                    if (nested.request.isValid()) {
                        return;
                    }
                }
            }

            // We have a response - finish & deliver
            notifyFinished();
            // Reached when no retry was made or the retry request was not valid; notifyFinished
            // runs before the result is delivered.
            deliverResponse(result);

        } else {
            // Without a factory no response is built, so the listener is not notified and nothing
            // is finished or delivered.
            logMessage("Missing ResponseBuilder object");
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Response handling
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Binds the call context and listener to a returned response
     *
     * @param result returned response data
     * @param model  call context to bind
     * @param store  listener to bind
     */
    @Override
    public void handleResponse(ResponseStatus result, NetworkCallContext model, ResponseListener store) {
        // Each of the two response classes has its own bindContext, so the result is cast to
        // whichever one it is.
        if (result instanceof BaseResponse) {
            ((BaseResponse) result).bindContext(model, store);
        } else if (result instanceof RawResponse) {
            ((RawResponse) result).bindContext(model, store);
        }
        // other response types are left unbound
    }

    //////////////////////////////////////////////////////////////////////////////
    // Notifications & logger
    //////////////////////////////////////////////////////////////////////////////

    protected NrgsClient getListener() {
        return listener;
    }

    /**
     * A new listener affects only responses handled afterwards; null turns notification off.
     */
    public void setListener(NrgsClient listener) {
        this.listener = listener;
    }

    protected void notifyListener(ResponseStatus response) {
        if (listener != null) {
            listener.handleResponse(response);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Overridable logger methods
    //////////////////////////////////////////////////////////////////////////////

    protected void logStatusCode(int statusCode) {
        // First of the overridable dump steps, which run in the order status, headers, body.
        LOG.verbose("=== IResponse code =================================================================================");
        LOG.verbose(String.format("received statuscode: %d\n", statusCode));
    }

    protected void logHeaders(Hashtable headers) {
        LOG.verbose("=== IResponse headers ==============================================================================");
        // String.format turns a null into the text null, so the line is still written rather than
        // skipped.
        String content = headers != null ? headers.toString() : null;
        logMessageOrNull(String.format("%s\n", content));
    }

    protected void truncateLog(String data) {
        LOG.verbose("=== IResponse content ==============================================================================");
        // Logs the body as received, with a trailing newline; nothing here shortens it.
        logMessageOrNull(String.format("%s\n", data));
    }

    //////////////////////////////////////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Maps known status codes to themselves and all others to 2000.
     *
     * @return normalized status
     */
    protected int normalizeStatusCode(int sc) {
        // The several return groups all give the code back unchanged. For example, HTTP_CREATED
        // stays as it is, while a code matching none of the listed constants comes back as 2000.
        switch (sc) {
            case HTTP_OK:
            case HTTP_SERVER_UNAVAILABLE:
            case HTTP_INTERNAL_SERVER_ERROR:
            case HTTP_FORBIDDEN:
            case HTTP_BAD_REQUEST:
            case HTTP_NOT_FOUND:
            case HTTP_TOO_MANY_REQUESTS:
            case HTTP_UNAUTHORIZED:
            case CONNECTION_ERROR:
                return sc;
            case HTTP_CREATED:
                return sc;
            case HTTP_UNAVAILABLE_FOR_LEGAL_REASONS:
                return sc;
        }
        return 2000;
    }
}
