/*
 * Drives a queue of login requests one step at a time, acting as the listener for each request it
 * sends. startNextStep pops the next step, remembers its response factory in shared state, and
 * sends the request; onResponse then parses the reply with that factory. An HTTP 200 result
 * notifies the listener and either sends the next queued step or, once the queue is empty, hands
 * off to executeWith with the original context and callback. Any other outcome, including a status
 * code that isRetryableStatus reports as retryable or a body that is not a JSON object, is passed
 * to deliverFailure.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;

import java.util.Hashtable;
import java.util.Vector;

class LoginCallChain extends ApiCallContext {
    static class RequestStep {
        public BaseRequest request;
        public ResponseFactory responseFactory;

        RequestStep(BaseRequest request, ResponseFactory responseFactory) {
            this.request = request;
            this.responseFactory = responseFactory;
        }
    }

    private NetworkCallContext context;
    private ResponseListener callback;
    /**
     * Steps are consumed from the front, so this Vector is mutated as the chain progresses.
     */
    private Vector<RequestStep> pendingSteps;
    /**
     * Factory of the step most recently sent; it is set in startNextStep and read in onResponse,
     * so each reply is parsed by the matching response type.
     */
    private ResponseFactory responseFactory2;

    LoginCallChain(
            NetworkCallContext context, ResponseListener callback, Vector<RequestStep> pendingSteps,
            NrgsClient network) {
        // Every request-specific argument is null; this object works only through the steps it is
        // given and the network client.
        super(null, null, null, null, null, null, null, network);
        this.context = context;
        this.callback = callback;
        this.pendingSteps = pendingSteps;
        setLoggingEnabled(LOG.traceEnabled);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(String response, Hashtable responseHeaders, int statusCode) {
        statusCode = normalizeStatusCode(statusCode);
        // A status code that isRetryableStatus reports as retryable skips parsing and goes
        // straight to deliverFailure below.
        if (!ResponseParsers.isRetryableStatus(statusCode)) {
            if (LOG.infoEnabled) {
                logStatusCode(statusCode);
                logHeaders(responseHeaders);
                truncateLog(response);
            }

            Object responseJson = JsonCodec.fromJson(response);
            if (!(responseJson instanceof Hashtable)) {
                LOG.trace("JSON deserialization failed for: " + response);
                // A reply that is not a JSON object is reported with status code 1000 through the
                // shared failure path.
                statusCode = 1000;
            } else {
                ResponseStatus responseStatus;
                // The factory of the step just sent parses the response.
                // LoginResponse.FACTORY is used when none is set.
                if (responseFactory2 != null) {
                    responseStatus = responseFactory2
                            .create(responseJson, responseHeaders, statusCode);
                } else {
                    responseStatus = LoginResponse.FACTORY
                            .create(responseJson, responseHeaders, statusCode);
                }
                // Success is judged on the response object's own status code, which can differ
                // from the raw HTTP code passed in.
                if (responseStatus.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    notifyListener(responseStatus);
                    if (hasPendingSteps()) {
                        startNextStep();
                    } else {
                        // With no steps left, control passes to executeWith; the finished
                        // notification fires only if that result reports OK.
                        HttpResult result = executeWith((String) null, context, callback);
                        if (result.request.isOk()) {
                            notifyFinished();
                        }
                    }
                    return;
                }
            }
        }
        // Reached for retryable codes, non-object bodies and non-200 parsed results.
        deliverFailure(statusCode, context, callback);
    }

    private boolean hasPendingSteps() {
        return pendingSteps != null && pendingSteps.size() > 0;
    }

    HttpResult startNextStep() {
        if (hasPendingSteps()) {
            // Removing index 0 keeps first-in, first-out order.
            RequestStep requestStep = pendingSteps.remove(0);
            if (requestStep != null) {
                responseFactory2 = requestStep.responseFactory;
                return getListener().executeWithExecutor(requestStep.request, this);
            }
        }
        // Clearing the factory here makes a later onResponse fall back to LoginResponse.FACTORY.
        responseFactory2 = null;
        return null;
    }

    @Override
    public void notifyStarted() {
        if (context != null) {
            context.notifyStarted();
        }
    }

    @Override
    public void notifyFinished() {
        if (context != null) {
            context.notifyFinished();
        }
    }
}
