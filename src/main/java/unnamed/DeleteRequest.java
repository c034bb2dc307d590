/*
 * DELETE request that can optionally carry a body, given either as a ready string or as
 * alternating name/value pairs encoded to JSON.
 */
package unnamed;

/**
 * Performs a DELETE request to a specified backend service instance.
 */
class DeleteRequest extends BaseRequest {
    protected DeleteRequest(String path, String apiVersion) {
        // The empty-string body still counts as a body, so this form sets Content-Type and a
        // Content-Length of 0.
        this(path, apiVersion, null, "");
    }

    protected DeleteRequest(String path, String apiVersion, String contentType, Object body) {
        super(path, apiVersion, "DELETE");
        if (body != null) {
            String bodyString = null;
            if (body instanceof String) {
                bodyString = (String) body;
            } else if (body instanceof Object[]) {
                // An array such as {"a", "1"} is read as name/value pairs and serialized to a JSON
                // object; bodies of any other type are ignored and no headers are added.
                bodyString = JsonCodec.toJson(HashtableUtils.fromPairs((Object[]) body));
            }
            if (bodyString != null) {
                setBody(bodyString);
                addHeader("Content-Type",
                        contentType == null ? "application/json; charset=utf-8"
                                : contentType);
                // Content-Length counts UTF-8 bytes, not characters, so a body like "é" gives 2.
                addHeader("Content-Length", String.valueOf(bodyString.getBytes(java.nio.charset.StandardCharsets.UTF_8).length));
            }
        }
    }
}
