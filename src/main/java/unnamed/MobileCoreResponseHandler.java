/*
 * Takes one raw HTTP reply, turns it into a typed ResponseStatus and decides whether to deliver it
 * or retry it. onResponse first maps the status into a known set. For codes that RetryPolicy does
 * not mark retryable, it logs the reply, tries to refresh an expired session on 401, and parses
 * the body as JSON, wrapping non-table results under "__content__". The response factory then
 * builds the typed response, and handleResponse hands it this context. If the retry policy lists
 * the code and attempts remain, the call is re-executed. Otherwise the context is finished and the
 * response is delivered.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.Hashtable;

public class MobileCoreResponseHandler extends NetworkCallContext implements ResponseListener {

    protected static LevelLogger LOG = Logging.getLogger("MOBILECORE");

    /**
     * May be null, in which case 0 is passed up as the policy id and no retry is attempted.
     */
    private ClassInfo retryPolicy;

    public MobileCoreResponseHandler(ResponseStatusListener listener, HttpRequest request, ResponseFactory factory, NetworkCallHandler handler, HttpCallFactory callFactory, ClassInfo retryPolicy, Lifecycle lifecycle) {
        super(listener, lifecycle, request, factory, handler, callFactory, retryPolicy != null ? retryPolicy.id : 0, LOG);
        this.retryPolicy = retryPolicy;
    }

    @Override
    public void onResponse(String jsonUTF8, Hashtable headers, int status) {

        int statusCode = mapStatusCode(status);

        Hashtable extractedValue = null;
        // Retryable codes skip logging, session refresh and parsing, so the factory receives a
        // null table for them.
        if (!RetryPolicy.isRetryableStatus(statusCode)) {

            if (LOG.infoEnabled) {
                logStatusCode(statusCode);
                logHeaders(headers);
                truncateLog(jsonUTF8);
            }

            //expired session
            if (statusCode == HTTP_UNAUTHORIZED && hasConnector()) {
                HttpResult result = connectRequest(this);
                if (result.request.isSuccess()) {
                    return;
                }
                LOG.trace("Expired session handler failed: " + result.request.getStatusCode() );
            }

            Object jsonOutput;

            jsonOutput = JsonCodec.fromJson(jsonUTF8);
            //wrap not json objects (raw data) in table
            if (jsonOutput !=  null && !(jsonOutput instanceof Hashtable)) {
                Hashtable valueTable = new Hashtable();
                valueTable.put("__content__", jsonOutput);
                jsonOutput = valueTable;
            }
            if (jsonOutput instanceof Hashtable) {
                extractedValue = (Hashtable) jsonOutput;
            } else {
                LOG.verbose("JSON deserialization failed for: " + jsonUTF8);
                // -1000 marks a body that did not parse to any JSON value. The factory then gets a
                // null table with this code.
                statusCode = -1000;
            }
        }

        if (responseFactory != null) {

            ResponseStatus responseStatus = responseFactory.create(extractedValue, headers, statusCode);

            // This runs before the retry check, so the response already holds this context and
            // callback when execute is called on it.
            handleResponse(responseStatus, this, this);

            // A retry needs three things: attempts left, a policy, and a non-null index set that
            // contains the mapped status code.
            boolean shouldRetry = canRetry() && retryPolicy != null && ((retryPolicy.indices != null) && retryPolicy.indices.contains(statusCode));
            if (shouldRetry && responseStatus instanceof ApiResponse) {
                consumeAttempt();
                HttpResult httpResult = ((ApiResponse)responseStatus).execute();
                if (httpResult.request.isSuccess()) {
                    return;
                }
            }

            // Reached when no retry was made or the retry request failed. The response built above
            // is then delivered, not a result from the retry.
            notifyFinished();

			deliverResponse(responseStatus);

        } else {
            logMessage("Missing ResponseBuilder object");
        }

    }

    protected void logStatusCode(int status) {
        LOG.verbose("=== Response code =================================================================================");
        LOG.verbose(String.format("received statuscode: %d\n", status));

    }

    protected void logHeaders(Hashtable headers) {

        LOG.verbose("=== Response headers ==============================================================================");
        // Null headers are logged as the text "null".
        String message = String.format("%s\n", (headers != null) ? headers.toString() :null);
        logMessageOrNull(message);
    }

    protected void truncateLog(String jsonUTF8) {
        LOG.verbose("=== Response content ==============================================================================");
        String message = String.format("%s\n", jsonUTF8);
        logMessageOrNull(message);
    }


    @Override
    public void handleResponse(ResponseStatus status, NetworkCallContext context, ResponseListener callback) {
        if (status instanceof ApiResponse) {
            ((ApiResponse) status).setContext(context, callback);
        }

    }

    /**
     * Known codes pass through unchanged, and any other code becomes -2000.
     * HTTP_UNAVAILABLE_FOR_LEGAL_REASONS is the one exception: it is folded into
     * HTTP_SERVER_UNAVAILABLE, so it follows the same retry and response handling.
     */
    protected int mapStatusCode(int i) {

        switch (i) {
            case HTTP_OK:
                return HTTP_OK;
            case HTTP_CREATED:
                return HTTP_CREATED;
            case HTTP_BAD_REQUEST:
                return HTTP_BAD_REQUEST;
            case HTTP_UNAUTHORIZED:
                return HTTP_UNAUTHORIZED;
            case HTTP_FORBIDDEN:
                return HTTP_FORBIDDEN;
            case HTTP_NOT_FOUND:
                return HTTP_NOT_FOUND;
            case CONNECTION_ERROR:
                return CONNECTION_ERROR;
            case HTTP_INTERNAL_SERVER_ERROR:
                return HTTP_INTERNAL_SERVER_ERROR;
            case HTTP_SERVER_UNAVAILABLE:
                return HTTP_SERVER_UNAVAILABLE;
            case HTTP_UNAVAILABLE_FOR_LEGAL_REASONS:
                return HTTP_SERVER_UNAVAILABLE;
            default:
                return -2000;
        }
    }



}
