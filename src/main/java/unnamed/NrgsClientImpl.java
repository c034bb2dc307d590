package unnamed;

/**
 * The NrgsClient the app builds: the client with the session's response cache and the user model
 * beside it. setCache(null) drops the cache (the API cache feature is off).
 */
public class NrgsClientImpl extends NrgsClient {
    private ApiResponseCache cache;
    private final UserModel userModel;

    public NrgsClientImpl(DisplayContent config, UrlRequester connector, ApiResponseCache cache, UserModel userModel) {
        super(config, connector);
        this.cache = cache;
        this.userModel = userModel;
    }

    public void setCache(ApiResponseCache cache) {
        this.cache = cache;
    }
}
