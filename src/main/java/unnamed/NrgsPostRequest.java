/*
 * POST request with an optional body, given as a string or as alternating name/value pairs encoded
 * to JSON. Content-Type defaults to JSON in UTF-8 unless one is given.
 */
package unnamed;

/**
 * Performs a POST request to a specified backend service instance.
 */
class NrgsPostRequest extends BaseRequest {
    protected NrgsPostRequest(String path, String apiVersion) {
        // The empty-string body still sets Content-Type and a Content-Length of 0.
        this(path, apiVersion, null, "");
    }

    protected NrgsPostRequest(String path, String apiVersion, Object body) {
        this(path, apiVersion, null, body);
    }

    protected NrgsPostRequest(String path, String apiVersion, String contentType, Object body) {
        super(path, apiVersion, "POST");
        if (body != null) {
            String bodyString = null;
            if (body instanceof String) {
                bodyString = (String) body;
            } else if (body instanceof Object[]) {
                // Pairs such as {"email", e} become a JSON object; any other body type sends no
                // body and no headers.
                bodyString = JsonCodec.toJson(HashtableUtils.fromPairs((Object[]) body));
            }
            if (bodyString != null) {
                setBody(bodyString);
                addHeader("Content-Type",
                        contentType == null ? "application/json; charset=utf-8"
                                : contentType);
                // Length is measured in UTF-8 bytes, so non-ASCII characters count more than once.
                addHeader("Content-Length", String.valueOf(bodyString.getBytes(java.nio.charset.StandardCharsets.UTF_8).length));
            }
        }
    }
}
