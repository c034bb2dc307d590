package unnamed;

import java.util.Hashtable;

/**
 * The response UrlRequester builds when no factory is given. Its readers look up the response
 * headers (such as content-length) through body.
 */
public class HttpResponseWithBody implements ResponseStatus {
    public final Hashtable body;
    private final int statusCode;

    public HttpResponseWithBody(String content, Hashtable headers, int statusCode) {
        this.body = headers;
        this.statusCode = statusCode;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }
}
