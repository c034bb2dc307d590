package unnamed;

/**
 * The MobileCoreService the app builds: cdn and direct base URLs, the language as the API path
 * segment, the platform name, and the session's response cache. setCache(null) drops the cache
 * (the API cache feature is off).
 */
public class MobileCoreServiceImpl extends MobileCoreService {
    private ApiResponseCache cache;

    public MobileCoreServiceImpl(String cdnUrl, String directUrl, String language, String platform, UrlRequester transport, ApiResponseCache cache) {
        super(cdnUrl, directUrl, language, platform, transport);
        this.cache = cache;
    }

    public void setCache(ApiResponseCache cache) {
        this.cache = cache;
    }
}
