/*
 * Issues CRM requests or answers them locally. Each live request gets the base URL prefixed and a
 * retry policy chosen by its class, falling back to the default policy. It also gets a
 * CrmCallContext that is started and then handed to the transport for asynchronous execution. When
 * overriding is enabled and the campaign type's flag is set, a stored or generated canned reply is
 * fed straight into a fresh context instead, so no network call is made. Failures before dispatch
 * come back as HttpResult codes: -1001 for a null request, -1002 for a missing URL or base URL,
 * and -1003 for no context.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

public class CrmRequestSender {
    /** used for logging */
    public static final String         CRM_LOG_CATEGORY = "CRM";

    public static LevelLogger          log              = Logging.getLogger(CRM_LOG_CATEGORY);

    private final UrlRequester         transport;
    private ClassInfoRegistry          policyLookup;
    private boolean                    enabled;
    private final String               language;
    private final String               client;
    /**
     * One bit per CampaignType ordinal, created lazily; isOverridden also needs enabled to be set.
     */
    private BitSet                     overrideFlags;
    private String                     baseUrl;
    private ClassInfo                  defaultPolicy;
    /**
     * Canned replies keyed by CampaignType, filled through putOverride.
     */
    private Hashtable                  overrides;
    private final String               country;

    public CrmRequestSender(String baseUrl, String language, String client, String country, UrlRequester transport) {
        this.baseUrl = baseUrl;
        this.transport = transport;
        this.language = language;
        this.client = client;
        this.country = country;
    }

    /**
     * Requests the banner campaigns, or answers with the configured override when one is enabled.
     * @param platformId - the platform id
     * @param playerId - the player id
     * @param locationPrefix - the location prefix
     */
    public HttpResult loadBannerCampaign(String platformId, int playerId, String locationPrefix, ResponseStatusListener resultListener, Lifecycle lfc)
    {
        if (isOverridden(CampaignType.BANNER_CAMPAIGN)) {
            return loadOverride(CampaignType.BANNER_CAMPAIGN, BannerCampaignResponse.builder2, resultListener, lfc, null);
        }
        HttpRequest req = new BannerCampaignRequest( platformId, playerId, language, client, country, locationPrefix);
        return executeRequest(req, BannerCampaignResponse.builder2, resultListener, lfc);
    }

    private HttpResult executeRequest(HttpRequest request, ResponseFactory builder, ResponseStatusListener resultListener, Lifecycle lfc) {
        final String url = request.getUrl();
        if (url == null) {
            return new HttpResult(new ErrorStatus(-1002));
        }
        if (baseUrl == null) {
            return new HttpResult(new ErrorStatus(-1002));
        }
        // With base "B" and path "BannerCampaignV1?playerID=7", the request goes to
        // "B/BannerCampaignV1?playerID=7"; the request's own url is rewritten.
        request.setUrl(String.format("%s/%s", new Object[]{this.baseUrl, url}));
        // The policy is looked up by the request's runtime class and then falls back to
        // defaultPolicy; both may be null, which turns off policy retries.
        ClassInfo classInfo = policyLookup != null ? policyLookup.getEntry(request.getClass()) : null;
        if (classInfo == null) {
            classInfo = defaultPolicy;
        }
        final CrmCallContext context = new CrmCallContext(resultListener, request, builder, null, createResponseHandler(), classInfo, lfc);
        return dispatchRequest(request, context, context);
    }

    private HttpResult dispatchRequest(HttpRequest request, NetworkCallContext context, ResponseListener responseListener) {
        if (context != null) {
            if (log.traceEnabled) {
                logRequest(request);
            }
            // notifyStarted precedes executeAsync, so the start is recorded before any reply can
            // be handled.
            context.notifyStarted();
            Cancelable dispatchRequest = transport.executeAsync(request, responseListener);
            // The result pairs an ErrorStatus built without a code with the transport's
            // Cancelable.
            return new HttpResult(new ErrorStatus(), dispatchRequest);
        }
        return new HttpResult(new ErrorStatus(-1003));
    }

    private HttpCallFactory createResponseHandler() {
        // Handed to each context as its route back into dispatchRequest, so any request the
        // context sends through it is logged, started and dispatched like the first; a null
        // request gets -1001.
        return new HttpCallFactory() {
            @Override
            public HttpResult create(String verb, HttpRequest request, NetworkCallContext context, ResponseListener responseListener) {
                if (request == null) {
                    return new HttpResult(new ErrorStatus(-1001));
                }
                return dispatchRequest(request, context, responseListener);
            }
        };
    }

    private void logRequest(HttpRequest request) {
        Logging.log(String.format("%s Request: => %s", new Object[]{request.getMethod(), request.getUrl()}));
        Vector params = request.getHeaders();
        if (params != null) {
            Logging.log("Header:");
            // Headers are a flat vector of name, value pairs; bodies over 2000 characters are
            // logged cut to their first 2000.
            for (int i = 0; i < params.size(); i += 2) {
                Logging.log(String.format("    %s = %s", new Object[]{params.get(i), params.get(i + 1)}));
            }
        }
        String body = request.getBody();
        if (body != null) {
            if (body.length() > 2000) {
                Logging.log("Content:\n" + body.substring(0, 2000));
            }
            else {
                Logging.log("Content:\n" + body);
            }
        }
        Logging.log("");
    }

    HttpResult loadOverride(CampaignType type, ResponseFactory builder, ResponseStatusListener resultListener, Lifecycle lfc, Object data) {
        // A stored override wins; otherwise BannerCampaigns.createForType may build one from data,
        // and when neither exists no reply is produced.
        CampaignOverride override = overrides != null ? (CampaignOverride)overrides.get(type) : null;
        if (override == null) {
            override = BannerCampaigns.createForType(type, data);
        }
        if (override != null) {
            // The context has no request, connector or policy, so policy retries cannot fire;
            // onResponse runs on the calling thread before this method returns.
            CrmCallContext context = new CrmCallContext(resultListener, null, builder, null, null, null, lfc);
            context.onResponse(override.content, override.headers, override.statusCode);
        }
        return new HttpResult(new ErrorStatus());
    }

    boolean isOverridden(CampaignType type) {
        return (enabled &&
                overrideFlags != null && overrideFlags.get(type.ordinal()));
    }

    private void ensureFlags() {
        if (overrideFlags == null) {
            overrideFlags = new BitSet(CampaignType.values().length);
        }
    }

    public void setOverridden(CampaignType type, boolean overridden) {
        ensureFlags();
        switch (type) {
            // ALL sets every bit, including its own, so every type reads as overridden; e.g.
            // setOverridden(ALL, false) clears BANNER_CAMPAIGN too.
            case ALL:
                overrideFlags.set(0, CampaignType.values().length, overridden);
                return;
            default:
                overrideFlags.set(type.ordinal(), overridden);
                return;
        }
    }

    public void putOverride(CampaignType type, String content, int statusCode) {
        if (content != null && type != null) {
            if (overrides == null) {
                overrides = new Hashtable();
            }
            // A later put for the same type replaces the earlier one; headers start empty.
            overrides.put(type, new CampaignOverride(content, new Hashtable(), statusCode));
        }
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDefaultPolicy(ClassInfo defaultPolicy) {
        this.defaultPolicy = defaultPolicy;
    }

    /**
     * Ordinals double as bit indices in overrideFlags.
     */
    public enum CampaignType {
        ALL,                                            // 0
        BANNER_CAMPAIGN                                 // 1
    }
}
