/*
 * Base for HTTP clients. Subclasses supply synchronous and asynchronous execution plus body
 * logging, and reuse the response building and request and response logging defined here.
 * createResponse chooses the form in which a body reaches the caller's ResponseFactory, parsing
 * JSON into a Hashtable when the factory is declared for Hashtable. All log output goes through
 * the static log helper, which tags each line.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.Vector;

public abstract class UrlRequester {
    protected static final String LOG_TAG = "UrlRequester";

    private static final int DEFAULT_LOG_LIMIT = 2000;
    /**
     * 20 * 1000 = 20000 ms, which is 20 seconds.
     */
    public static final int DEFAULT_TIMEOUT_MS = 20 * 1000;

    /**
     * Used when no factory is given. It wraps the raw String body, the headers and the status in
     * HttpResponseWithBody.
     */
    private static final ResponseFactory<String> DEFAULT_FACTORY = new ResponseFactory<String>() {
        @Override
        public ResponseStatus create(String body, final Hashtable headers, final int statusCode) {
            return new HttpResponseWithBody(body, headers, statusCode);
        }
    };

    public boolean verbose = false;
    protected int logLimit = DEFAULT_LOG_LIMIT;
    protected ParamTransformer transformer;
    protected DefaultLogListener listener;

    protected UrlRequester(boolean verbose, DefaultLogListener listener) {
        this.verbose = verbose;
        this.listener = listener;
    }

    public abstract ResponseStatus execute(final HttpRequest request, final ResponseFactory factory);
    public abstract Cancelable executeAsync(final HttpRequest request, final ResponseListener listener);

    // Protected -----------------------------------------------
    protected ResponseStatus createResponse(ResponseFactory factory, String body, Hashtable headers, final int httpStatus) {
        if (null == factory) {
            // returned by default factory body should be String
            return DEFAULT_FACTORY.create(body, headers, httpStatus);
        }

        // The factory's resolved type argument decides the body form, compared by toString against
        // Hashtable's. A ResponseFactory<Hashtable> gets JsonCodec output, while a String factory
        // or an unresolved (null) type gets the raw string.
        Type type = GenericTypes.resolveType(factory);
        if (null != type && type.toString().equals(Hashtable.class.toString())) {
            // try to parse body to Java Object
            return factory.create(JsonCodec.fromJson(body), headers, httpStatus);
        } else {
            // return raw body string to client
            return factory.create(body, headers, httpStatus);
        }
    }

    protected void logRequest(final HttpRequest request) {
        // A null request logs a warning and nothing else.
        if (null == request) {
            log("WARNING: Request is null!");
            return;
        }

        log("*** Request: ******************************************************************");
        log("    Http Method: " + (null != request.getMethod() ? request.getMethod() : "<EMPTY>"));
        log("    URL: " + (null != request.getUrl() ? request.getUrl() : "<EMPTY>"));

        log("*** Request headers: **********************************************************");
        final Vector headers = request.getHeaders();
        // Walks the flat name and value Vector two entries at a time, relying on addHeader always
        // appending in pairs.
        if (null != headers && !headers.isEmpty()) {
            // headers are stored as name/value pairs
            for (int i = 0; i < headers.size(); i += 2) {
                log("    " + (String) headers.get(i) + ": " + (String) headers.get(i + 1));
            }
        } else {
            log("    Request headers are empty!");
        }

        // Only POST bodies are logged; PUT and other methods skip the body even when one is set.
        if (HttpRequest.POST.equals(request.getMethod())) {
            log("*** Request body: *************************************************************");

            String body = request.getBody();
            if (null != body && !body.isEmpty()) {
                logBody(body);
            } else {
                log("    Request body is empty!");
            }
        }
    }

    public void logResponse(int result, Hashtable headers, String body, final long duration, String from) {
        // A null caller label prints as <UNKNOWN>, and the duration is printed as given, labelled
        // ms.
        log(String.format("*** Call %s processed in %s ms", (from == null ? "<UNKNOWN>" : from), String.valueOf(duration)));

        log("*** Response code: ************************************************************");
        log("    Http status: " + result);

        log("*** Response headers: *********************************************************");
        if (null != headers && !headers.isEmpty()) {

            // Hashtable iteration order is not defined, so header lines may appear in any order.
            for (Object key : headers.keySet()) {
                log("    " + key + ": " + headers.get(key));
            }

        } else {
            log("    Response headers are empty!");
        }

        log("*** Response body: ************************************************************");
        if (null != body && !body.isEmpty()) {
            logBody(body);
        } else {
            log("    Response body is empty!");
        }
    }

    protected abstract void logBody(String body);

    protected static void log(String message) {
        // Null messages are dropped; all others go to LogFacade.info with the UrlRequester prefix.
        if (null != message) {
            LogFacade.info(LOG_TAG + ": " + message);
        }
    }
}
