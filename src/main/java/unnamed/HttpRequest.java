/*
 * Mutable description of one HTTP request: URL, method, optional body and headers. Headers live in
 * a single Vector as alternating name and value entries. addHeader keeps names at even indexes and
 * replaces a repeated name's value in place, after converting both strings through US-ASCII.
 * UrlRequester.logRequest reads that Vector back two entries at a time.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Vector;

public class HttpRequest {
    // Syntax aliases
    public final static String GET = "GET";
    final public static String POST = "POST";
    final public static String PUT = "PUT";
    final public static String HEAD = "HEAD";
    final public static String DELETE = "DELETE";

    private String url;             // request URL
    private String method;          // request method
    private String body;            // request data

    /**
     * Stays null until the first addHeader call. It holds each name at an even index i and its
     * value at i + 1.
     */
    private Vector headers;         // request headers

    /**
     * Used by normalize. Characters that US-ASCII cannot encode come back as the charset's
     * replacement, so "é" becomes "?".
     */
    private static final Charset charset = Charset.forName("US-ASCII");     // normalize all input strings

    public HttpRequest(String url, String method) {
        this(url, method, null);
    }

    public HttpRequest(String url, String method, String body) {
        setUrl(url);
        setMethod(method);
        setBody(body);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Trims surrounding whitespace; a null URL stays null.
        this.url = url == null ? url : url.trim();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Vector getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        // A null name or value is silently dropped.
        if (null != name && null != value) {
            if (null == headers) {
                headers = new Vector(); // Default capacity is 10
            }

            // Matching is exact and case-sensitive. A match at an odd index is a value that
            // happens to equal the name, so the search moves past it. For example, in [A, B, B,
            // C], adding B finds index 1, skips on to 2, and replaces C.
            int index = headers.indexOf(normalize(name));
            while (index >= 0 && index % 2 != 0) {
                index = headers.indexOf(normalize(name), index + 1);
            }
            if (index >= 0) {
                // replace existing header's value
                headers.set(index + 1, normalize(value));
            } else {
                // just add new one
                headers.add(normalize(name));
                headers.add(normalize(value));
            }
        }
    }

    /**
     * Null and empty strings pass through untouched; anything else is round-tripped through
     * US-ASCII.
     */
    private String normalize(String data) {
        if (null != data && data.length() > 0) {
            return charset.decode(charset.encode(data)).toString();
        } else {
            return data;
        }
    }
}
