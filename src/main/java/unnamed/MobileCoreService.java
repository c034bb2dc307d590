/*
 * Client for the mobile core API that turns each get or claim call into an asynchronous request
 * and reports back through a ResponseStatusListener. A forced target is answered locally by
 * loadOverride. Otherwise cached reads go through executeCached, which fetches a cache token from
 * the fallback server when none is held and then runs the real request against the primary server.
 * Reward calls go straight to sendRequest on the fallback server. sendRequest builds the full URL
 * and a MobileCoreResponseHandler, and performRequest hands both to the UrlRequester, returning at
 * once with a cancel handle.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

public class MobileCoreService {
	public static final String MOBILE_CORE_LOG_CATEGORY  = "MOBILECORE";

	public static LevelLogger logger       = Logging.getLogger(MOBILE_CORE_LOG_CATEGORY);

	/**
	 * Falls back to fallbackUrl when no primary URL is given; fallbackUrl must be non-null for
	 * sendRequest to send anything, even to the primary server.
	 */
	private final String primaryUrl;
	private       String fallbackUrl;

	private final String          apiPath;
	private final String          platform;
	private final UrlRequester    transport;
	/**
	 * Null until a token response sets it; while null, executeCached fetches a token before it
	 * runs any cached call.
	 */
	protected     String          cacheToken      = null;
	private       ClassInfoRegistry parserFactory;
	private boolean cacheEnabled;
	/**
	 * Created lazily and indexed by CacheTarget ordinal; a set bit routes that target to
	 * loadOverride, but only while cacheEnabled is true.
	 */
	private BitSet                                  forcedTargets;
	private Hashtable<CacheTarget, PendingCall>     overrides;

	/**
	 * Ordinals index forcedTargets, so setForced(ALL) sets the ALL bit along with every other bit;
	 * isForced never consults the ALL bit when checking another target.
	 */
	public enum CacheTarget {
		ALL,

		APP_SETTING,
		APP_SETTINGS,
		PRODUCTS,
		GAMES,
		TRANSLATIONS,
		TRANSLATIONSV2,
		FEATURED_GAMES,
		RACES,
		RACE_SCORE,

		USER_NOTIFICATION,
		USER_NOTIFICATIONS,
		USER_SCORE,

		BONUS_DEFAULTS,
		VIP_BENEFITS,
		VIP_COINPACKS,
		AT_PLAY_DATA,

		CONSENT_BONUS,

		// Leaderboard rewards
		LEADERBOARD_REWARDS,

		GENERIC_REWARD,
		GENERIC_REWARD_CLAIM
	}


	private ClassInfo defaultParser;

	public MobileCoreService(String url, String fallbackUrl, String apiPath, String platform, UrlRequester transport) {
		this.primaryUrl = url != null ? url : fallbackUrl;
		this.fallbackUrl = fallbackUrl;
		this.apiPath = apiPath;
		this.platform = platform;
		this.transport = transport;
	}


	public HttpResult getSettings( final int version, final ResponseStatusListener callback, final Lifecycle lifecycle) {
		// Every get method follows this shape: a forced target is answered by loadOverride with
		// the same response factory, and anything else is wrapped in a Callable for executeCached.
		if (isForced(CacheTarget.APP_SETTINGS)) {
			return loadOverride(CacheTarget.APP_SETTINGS, SettingsResponse.FACTORY, callback, lifecycle, null);
		}

		return executeCached( new Callable(){
			@Override
			public Object call() throws Exception {
				return load();
			}

			public HttpResult load() throws Exception {
				// Reads cacheToken when the Callable runs rather than when getSettings is called,
				// so a call deferred by executeCached uses the token just fetched.
				VersionedSettingsRequest versionedSettingsRequest = new VersionedSettingsRequest(cacheToken, platform, version);
				// true selects the primary server; only the cached reads use it.
				return sendRequest(true, versionedSettingsRequest, SettingsResponse.FACTORY, callback, lifecycle);
			}
		});
	}

	public HttpResult getGames(final String gameCollection, final ResponseStatusListener callback, final Lifecycle lifecycle)
	{
		if (isForced(CacheTarget.GAMES)) {
			return loadOverride(CacheTarget.GAMES, GamesResponse.FACTORY, callback, lifecycle, null);
		}

		return executeCached( new Callable(){
			@Override
			public Object call() throws Exception {
				return load();
			}

			public HttpResult load() throws Exception {
				GameCollectionRequest request = new GameCollectionRequest(cacheToken, gameCollection);
				return sendRequest(true, request, GamesResponse.FACTORY, callback, lifecycle);
			}
		});

	}

	public HttpResult getTranslations(final String filterLanguage, final String availableLanguages, final ResponseStatusListener callback, final Lifecycle lifecycle) {

		if (isForced(CacheTarget.TRANSLATIONS)) {
			return loadOverride(CacheTarget.TRANSLATIONS, StringContentResponse.CONTENT_FACTORY, callback, lifecycle, null);
		}

		return executeCached( new Callable() {
			@Override
			public Object call() throws Exception
			{
				return load();
			}

			public HttpResult load() throws Exception
			{
				TranslationsV1Request req = new TranslationsV1Request(cacheToken, filterLanguage, availableLanguages);
				return sendRequest(true, req, StringContentResponse.CONTENT_FACTORY, callback, lifecycle);
			}
		});
	}

	public HttpResult getTranslationsV2(final String filterLanguage, final ResponseStatusListener callback, final Lifecycle lifecycle)
	{
		if (isForced(CacheTarget.TRANSLATIONSV2)) {
			return loadOverride(CacheTarget.TRANSLATIONSV2, TranslationsResponse.TRANSLATIONS_FACTORY, callback, lifecycle, null);
		}

		return executeCached( new Callable(){
			@Override
			public Object call() throws Exception {
				return load();
			}

			public HttpResult load() throws Exception {
				TranslationsV2Request request = new TranslationsV2Request(cacheToken, filterLanguage);
				return sendRequest(true, request, TranslationsResponse.TRANSLATIONS_FACTORY, callback, lifecycle);
			}
		});
	}

	public HttpResult getFeaturedGames(final String gameid, final String scalingId, final ResponseStatusListener callback, final Lifecycle lifecycle) {
		if (isForced(CacheTarget.FEATURED_GAMES)) {
			return loadOverride(CacheTarget.FEATURED_GAMES, GameBonusResponse.FACTORY, callback, lifecycle, null);
		}

		return executeCached(new Callable() {
			@Override
			public Object call() throws Exception {
				return load();
			}

			public HttpResult load() throws Exception {
				FeaturedGamesRequest req = new FeaturedGamesRequest(cacheToken, gameid, scalingId);
				return sendRequest(true, req, GameBonusResponse.FACTORY, callback, lifecycle);
			}
		});
	}

	public HttpResult getConsentBonus(final int amount, final ResponseStatusListener callback, final Lifecycle lifecycle)
	{
		if (isForced(CacheTarget.CONSENT_BONUS)) {
			return loadOverride(CacheTarget.CONSENT_BONUS, AmountResponse.FACTORY, callback, lifecycle, null);
		}

		return executeCached( new Callable(){
			@Override
			public Object call() throws Exception {
				return load();
			}

			public HttpResult load() throws Exception {
				ConsentBonusRequest request = new ConsentBonusRequest(cacheToken, amount);
				return sendRequest(true, request, AmountResponse.FACTORY, callback, lifecycle);
			}
		});
	}

	public HttpResult getVipBenefits(final ResponseStatusListener callback, final Lifecycle lifecycle) {
		if (isForced(CacheTarget.VIP_BENEFITS))
		{
			return loadOverride(CacheTarget.VIP_BENEFITS, BonusResponse.BONUS_FACTORY, callback, lifecycle, null);
		}

		return executeCached(new Callable() {
			@Override
			public Object call() throws Exception {
				return load();
			}

			public HttpResult load () throws Exception {
				// Takes no token or arguments but still goes through executeCached, so a token is
				// fetched first if none is held.
				VipBenefitsRequest request = new VipBenefitsRequest();
				return sendRequest(true, request, BonusResponse.BONUS_FACTORY, callback, lifecycle);
			}
		});
	}

	public HttpResult getVipCoinPacks(final ResponseStatusListener callback, final Lifecycle lifecycle) {
		if (isForced(CacheTarget.VIP_COINPACKS))
		{
			return loadOverride(CacheTarget.VIP_COINPACKS, VipPointsResponse.VIP_POINTS_FACTORY, callback, lifecycle, null);
		}

		return executeCached(new Callable() {
			@Override
			public Object call() throws Exception {
				return load();
			}

			public HttpResult load () throws Exception {
				VipPointsCoinpacksRequest request = new VipPointsCoinpacksRequest();
				return sendRequest(true, request, VipPointsResponse.VIP_POINTS_FACTORY, callback, lifecycle);
			}
		});
	}
	
	public HttpResult getGenericReward(final long rewardTypeCode, final int counter, final long referenceId,final ResponseStatusListener callback, Lifecycle lifecycle)
	{
		if (isForced(CacheTarget.GENERIC_REWARD)) {
			return loadOverride(CacheTarget.GENERIC_REWARD, ConfigResponse.FACTORY, callback, lifecycle, null);
		}

		// Reward calls skip executeCached, so no cache token is needed or fetched, and false sends
		// them to the fallback server.
		GenericRewardRequest request = new GenericRewardRequest(rewardTypeCode, counter, referenceId);
		return sendRequest(false, request, ConfigResponse.FACTORY, callback, lifecycle);
	}

	public HttpResult claimGenericReward(final long rewardTypeCode, final int counter, final ResponseStatusListener callback, Lifecycle lifecycle)
	{
		if (isForced(CacheTarget.GENERIC_REWARD_CLAIM)) {
			return loadOverride(CacheTarget.GENERIC_REWARD_CLAIM, ClaimResponse.FACTORY, callback, lifecycle, null);
		}

		GenericRewardClaimRequest request = new GenericRewardClaimRequest(rewardTypeCode, counter, platform);
		return sendRequest(false, request, ClaimResponse.FACTORY, callback, lifecycle);
	}


	protected HttpResult executeCached( Callable<HttpResult> callable)
	{
		// With a token already held the call runs at once; if it throws, the stack trace is
		// printed and control falls through to fetching a token, which then runs the same callable
		// again.
		if (cacheToken != null)
		{
			try
			{
				return callable.call();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}


		// While cacheToken is null, buildQuery drops the v pair, so the request carries only
		// id=CacheToken; it is sent to the fallback server.
		CacheTokenRequest cacheTokenRequest = new CacheTokenRequest(cacheToken, "CacheToken");
		CacheTokenListener tokenCallback = new CacheTokenListener(callable);

		HttpResult tokenResult = sendRequest(false, cacheTokenRequest, CacheTokenResponse.FACTORY, tokenCallback, null);
		// The listener copies the deferred call's request and response into this result, so it
		// needs the result before it can run; if the token response already arrived during
		// sendRequest, setResult is what starts the deferred call.
		tokenCallback.setResult(tokenResult);

		// The caller gets the token request's result, which the listener later fills with the real
		// call's request and response.
		return tokenResult;
	}



	private HttpResult sendRequest( boolean primaryServer, ApiRequest request, ResponseFactory factory, ResponseStatusListener callback, Lifecycle lifecycle )
	{
		String url = request.getUrl();
		// Both checks return error -1002 before the URL is touched; the fallback check applies
		// even when the primary server is chosen.
		if (url == null) return new HttpResult( new ErrorStatus(-1002) );
		if (fallbackUrl == null) return new HttpResult( new ErrorStatus(-1002) );

		// Cacheable requests skip the API path. For example, base B, apiPath api and relative URL
		// SettingsV1?v=t give B/api/SettingsV1?v=t, or B/SettingsV1?v=t when the request is
		// cacheable.
		String path = request.getCacheable() ? "" : "/" + apiPath;


		String primaryPath = (primaryServer ? primaryUrl : fallbackUrl) + path;
		request.setUrl( String.format("%s/%s", primaryPath, url));

		ClassInfoRegistry registry    = parserFactory;
		ClassInfo         classInfo   = registry != null ? registry.getEntry(request.getClass()) : null;
		// A parser registered for the request's exact class wins; otherwise defaultParser is used,
		// which is null until setParser is called.
		ClassInfo         parser      = classInfo != null ? classInfo : defaultParser;

		HttpCallFactory responseFactory = createHandler();

		MobileCoreResponseHandler handler = new MobileCoreResponseHandler(callback, request, factory, null, responseFactory, parser, lifecycle);

		return performRequest(request, handler, handler);
	}

	protected HttpResult performRequest(HttpRequest request, NetworkCallContext callContext, ResponseListener responseHandler)
	{
		if (callContext != null)
		{
			if (logger.traceEnabled)
			{
				logRequest(request);
			}

			callContext.notifyStarted();

			Cancelable cancelable = transport.executeAsync( request, responseHandler );
			// Returns at once with an ok status and the transport's cancel handle; the outcome
			// arrives later through the listener.
			return new HttpResult( new ErrorStatus(), cancelable );
		}

		return new HttpResult( new ErrorStatus(-1003) );
	}


	private HttpCallFactory createHandler()
	{
		// Gives the handler a way to send further requests through performRequest, returning -1001
		// for a null request; urlPrefix is not used.
		return new HttpCallFactory()
		{
			@Override
			public HttpResult create(String urlPrefix, HttpRequest requestData, NetworkCallContext callContext, ResponseListener responseHandler) {
				if (requestData == null)
					return new HttpResult(new ErrorStatus(-1001));

				return performRequest(requestData, callContext, responseHandler);
			}
		};
	}


	private void logRequest(HttpRequest request)
	{
		Logging.log(String.format("%s Request: => %s", request.getMethod(), request.getUrl()));

		Vector headers = request.getHeaders();
		if (headers != null)
		{
			Logging.log("Header:");
			// Headers are stored as alternating name and value entries, so the loop steps by two.
			for (int i = 0; i < headers.size(); i += 2)
			{
				Logging.log(String.format("    %s = %s", headers.get(i), headers.get(i + 1)));
			}
		}

		String body = request.getBody();
		if (body != null)
		{
			// Bodies longer than 2000 characters are logged cut to their first 2000.
			if (body.length() > 2000)
				Logging.log("Content:\n" + body.substring(0, 2000));
			else
				Logging.log("Content:\n" + body);
		}

		Logging.log("");
	}

	/**
	 * Looks for an explicit override first, then MockResponseFactory. If neither gives a call, the
	 * callback is never invoked, yet an ok result with no cancel handle is still returned.
	 */
	HttpResult loadOverride( CacheTarget target, ResponseFactory factory, ResponseStatusListener callback, Lifecycle lifecycle, Object arg )
	{

		PendingCall pending = null;

		if (overrides != null)
		{
			pending = overrides.get(target);
		}

		if (pending == null)
		{
			// arg is passed through to MockResponseFactory; every call in this class passes null.
			pending = MockResponseFactory.forEndpoint(target, arg);
		}


		if (pending != null)
		{
			// No request, call factory or parser is given; the stored path, params and priority go
			// straight to onResponse, so the callback can run before loadOverride returns.
			MobileCoreResponseHandler handler = new  MobileCoreResponseHandler(callback, null, factory, null, null, null, lifecycle);
			handler.onResponse(pending.path, pending.params, pending.priority);
		}

		return new HttpResult( new ErrorStatus() );
	}

	boolean isForced(CacheTarget target)
	{
		// Both cacheEnabled and the target's bit must be set; before the first setForced call the
		// bit set is null and nothing is forced.
		return cacheEnabled && forcedTargets != null && forcedTargets.get(target.ordinal());

	}

	private void initForcedTargets()
	{
		if (forcedTargets == null)
		{
			forcedTargets = new BitSet(CacheTarget.values().length);
		}
	}

	public void setForced( CacheTarget target, boolean force )
	{
		initForcedTargets();

		switch(target)
		{
			case ALL:
				// Sets ordinals 0 through 20, all 21 targets; a later setForced on one target
				// changes only its own bit.
				forcedTargets.set(0, CacheTarget.values().length, force);
				break;

			default:
				forcedTargets.set(target.ordinal(), force);
				break;
		}
	}

	public void setOverride( CacheTarget target, String requestName, int priority)
	{
		if (requestName != null && target != null)
		{
			if (overrides == null)
			{
				overrides = new Hashtable<CacheTarget, PendingCall>();
			}
			// A later call for the same target replaces the earlier one, requestName becomes the
			// override's path, and its params start empty; null names or targets are ignored.
			overrides.put(target, new PendingCall(requestName, new Hashtable(), priority));
		}
	}

	public void setCacheEnabled( boolean enable )
	{
		cacheEnabled = enable;
	}

	public void setParser(ClassInfo parser)
	{
		defaultParser = parser;
	}




	/**
	 * Joins two events that can come in either order, the token response and the token request's
	 * HttpResult; run starts the deferred call only once both are present.
	 */
	class CacheTokenListener implements ResponseStatusListener
	{
		public CacheTokenListener(Callable<HttpResult> callable) {
			this.callable = callable;
		}


		@Override
		public void onResult(ResponseStatus response) {
			// A response of any other type leaves token null, so the deferred call is never
			// started.
			if (response instanceof CacheTokenResponse) {
				this.token = (CacheTokenResponse) response;
			}

			if (this.result != null && token != null) {
				run();
			}
		}

		private void run() {

			// started limits the deferred call to one run even when both onResult and setResult
			// see both values.
			if (started)
				return;

			started = true;

			// A token response with a non-ok status carries a null token, so cacheToken becomes
			// null and the deferred call goes out without a v parameter.
			cacheToken = token.token;

			try {

				HttpResult childResult = callable.call();

				// Writes into the result the caller already holds, so it ends up describing the
				// real call rather than the token request.
				result.request = childResult.request;
				result.response = childResult.response;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setResult( HttpResult result )
		{
			this.result = result;

			if (this.result != null && token != null) {
				run();
			}
		}

		private boolean started;
		private HttpResult result;
		private CacheTokenResponse token;
		private final Callable<HttpResult> callable;
	}

	public String getCacheToken()
	{
		return cacheToken;
	}
}
