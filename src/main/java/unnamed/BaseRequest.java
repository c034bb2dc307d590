package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class is the base class for all requests made to a backend service instance.
 */
public abstract class BaseRequest extends HttpRequest {
    private ApiCategory server;
    private boolean secure;
    private boolean cacheable;

    BaseRequest(String path, String apiVersion, String method) {
        this(path, apiVersion, method, null);
    }

    /**
     * Create the port and path of the URL, ready to be used by derived classes.
     */
    BaseRequest(String path, String apiVersion, String method, String body) {
        // The version becomes a path suffix, so ("shop/boosters", "v1") gives "shop/boosters-v1".
        // A null or empty version leaves the path unchanged.
        super(
                String.format("%s%s", path,
                        (apiVersion == null || apiVersion.length() <= 0) ? ""
                                : String.format("-%s", apiVersion)),
                method, body);
        // Every request targets ApiCategory.nrgs unless a subclass calls setServer afterwards.
        setServer(ApiCategory.nrgs);
    }

    /**
     * @param value the server to set
     */
    // The names the request classes use for the relative URL.
    protected String getPath() {
        return getUrl();
    }

    protected void setPath(String path) {
        setUrl(path);
    }

    void setServer(ApiCategory value) {
        this.server = value;
    }

    /**
     * @return the server
     */
    public ApiCategory getServer() {
        return server;
    }

    public boolean isSecure() {
        return secure;
    }

    protected void setSecure(boolean value) {
        this.secure = value;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    protected void setCacheable(boolean value) {
        this.cacheable = value;
    }

    protected void addParams(Object[] params) {
        // A null or odd-length array is ignored as a whole, never partly applied.
        if (params == null || params.length % 2 != 0) {
            return;
        }
        String url = getUrl();
        // The first pair uses the separator chosen for the current URL, and every later pair uses
        // "&".
        String sep = UrlSeparators.separatorFor(url);
        for (int i = 0; i < params.length; i += 2) {
            setUrl(encodeParam(url, sep, params[i], params[i + 1]));
            url = getUrl();
            sep = "&";
        }
    }

    protected void addParam(Object name, Object value) {
        String url = getUrl();
        setUrl(encodeParam(url, UrlSeparators.separatorFor(url), name, value));
    }

    private static String encodeParam(String url, String sep, Object name, Object value) {
        // Pairs with a null name or value are skipped without notice.
        if (name == null || value == null) {
            return url;
        }
        // UTF-8 is a charset every Java platform supports, so the catch should not run in
        // practice.
        try {
            return String.format("%s%s%s=%s", url, sep, URLEncoder.encode(name.toString(), "UTF-8"),
                    URLEncoder.encode(value.toString(), "UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            // Leave the URL unchanged.
        }
        return url;
    }
}
