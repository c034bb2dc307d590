/*
 * Handles one CRM HTTP reply: it normalises the status code, parses the body into a Hashtable,
 * builds the typed response through the factory, and then either retries or delivers it. A 401 can
 * first go to the expired-session connector, and statuses listed in the ClassInfo policy can
 * trigger another attempt through the response's checkValues. Both paths return early when the
 * re-issue starts successfully, so the current reply is then neither finished nor delivered.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.Hashtable;

public class CrmCallContext extends NetworkCallContext implements ResponseListener {

    protected static final LevelLogger log = Logging.getLogger("CRM");
    /**
     * Retry policy: its id goes to the base class (0 without a policy) and its indices list the
     * mapped statuses that allow a retry.
     */
    private final ClassInfo policy;

    public CrmCallContext(ResponseStatusListener callback, HttpRequest request, ResponseFactory builder, NetworkCallHandler connector, HttpCallFactory issueResponse, ClassInfo policy, Lifecycle lfc) {
        super(callback, lfc, request, builder, connector, issueResponse, policy != null ? policy.id : 0, log);
        this.policy = policy;
    }

    @Override
    public void onResponse(String content, Hashtable headers, int statusCode) {
        Object value = null;
        int mappedStatus = mapStatusCode(statusCode);
        // Statuses that isRetryableStatus accepts skip logging and parsing, so the factory gets
        // null content with the mapped status.
        if (!HttpStatusChecks.isRetryableStatus(mappedStatus)) {

            if (log.infoEnabled) {
                logStatusCode(mappedStatus);
                logHeaders(headers);
                truncateLog(content);
            }
            // When the connector fails, its code is traced and the 401 carries on to parsing and
            // delivery like any other reply.
            if (mappedStatus == HTTP_UNAUTHORIZED && hasConnector()) {
                HttpResult result = connectRequest(this);
                if (result.request.isOk()) {
                    return;
                }
                log.trace("Expired session handler failed: " + result.request.getCode());
            }

            value = JsonCodec.fromJson(content);
            // A top-level non-object value is wrapped as {"__content__": value}, which is where
            // BannerCampaignResponse looks for its list.
            if (value != null && !(value instanceof Hashtable)) {
                Hashtable ht = new Hashtable();
                ht.put("__content__", value);
                value = ht;
            }

            // Unparsable content turns the status into -1000, so the response reports a parse
            // failure instead of the HTTP code.
            if (!(value instanceof Hashtable)) {
                log.verbose("JSON deserialization failed for: " + content);
                mappedStatus = -1000;
            }
        }

        if (responseFactory != null) {
            ResponseStatus response = responseFactory.create((Hashtable) value, headers, mappedStatus);
            // Attaching this context before the retry check is what lets checkValues re-run the
            // call.
            handleResponse(response, this, this);
            // A retry needs attempts left, a policy, and the mapped status in policy.indices; e.g.
            // indices {-2000} retry only codes without a case. Each retry consumes an attempt
            // before re-issuing.
            boolean retry = canRetry() && (policy != null && policy.indices != null && policy.indices.contains(mappedStatus));
            if (retry && response instanceof CrmResponse) {
                consumeAttempt();
                HttpResult result = ((CrmResponse) response).checkValues();
                if (result.request.isOk())
                {
                    return;
                }
            }
            // Reached when no retry applies or the retry could not start; the call is marked
            // finished before the listener sees the response.
            notifyFinished();
            deliverResponse(response);
        }
        else {
            logMessage("Missing ResponseBuilder object");
        }
    }

    protected void logStatusCode(int statusCode) {
        log.verbose("=== Response code =================================================================================");
        log.verbose(String.format("received statuscode: %d\n", new Object[]{statusCode}));
    }

    protected void logHeaders(Hashtable headers) {
        log.verbose("=== Response headers ==============================================================================");
        logMessageOrNull(String.format("%s\n", new Object[]{headers != null ? headers.toString() : null}));
    }

    protected void truncateLog(String content) {
        log.verbose("=== Response content ==============================================================================");
        logMessageOrNull(String.format("%s\n", new Object[]{content}));
    }

    @Override
    public void handleResponse(ResponseStatus response, NetworkCallContext context, ResponseListener listener) {
        if (response instanceof CrmResponse) {
            ((CrmResponse) response).setCallContext(context, listener);
        }
    }

    // All supported status codes in one method
    protected int mapStatusCode(int statusCode) {
        int mappedStatus;
        switch(statusCode) {
            case HTTP_OK:
                mappedStatus = HTTP_OK;
                break;

            case HTTP_CREATED:
                mappedStatus = HTTP_CREATED;
                break;

            case CONNECTION_ERROR:
                mappedStatus = CONNECTION_ERROR;
                break;

            case HTTP_BAD_REQUEST:
                mappedStatus = HTTP_BAD_REQUEST;
                break;

            case HTTP_UNAUTHORIZED:
                mappedStatus = HTTP_UNAUTHORIZED;
                break;

            case HTTP_UNAVAILABLE_FOR_LEGAL_REASONS:
                mappedStatus = HTTP_UNAVAILABLE_FOR_LEGAL_REASONS;
                break;

            case HTTP_FORBIDDEN:
                mappedStatus = HTTP_FORBIDDEN;
                break;

            case HTTP_NOT_FOUND:
                mappedStatus = HTTP_NOT_FOUND;
                break;

            case HTTP_SERVER_UNAVAILABLE:
                mappedStatus = HTTP_SERVER_UNAVAILABLE;
                break;

            case HTTP_INTERNAL_SERVER_ERROR:
                mappedStatus = HTTP_INTERNAL_SERVER_ERROR;
                break;

            // Codes without a case collapse to -2000, so a policy can name all of them with one
            // value.
            default:
                mappedStatus = -2000;
                break;
        }
        return mappedStatus;
    }
}
