/*
 * Runs one server-side auction for a placement and turns its reply into a NetworkResult.
 * requestAuction records the start time, arms a timeout on resultFuture, collects programmatic bid
 * info from the waterfall's fallback models, builds a JSON request body section by section, posts
 * it to the exchange URL and then blocks until the reply arrives or the remaining budget runs out.
 * handleResponse classifies the reply by a header and validates it. It then either completes
 * resultFuture directly or goes through processProgrammaticResponse or the marketplace branch to
 * startNetworkRequest, whose task later completes resultFuture from a fetch listener. resultFuture
 * is the single shared outcome, and callers see it through the future that requestAuction returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.DefaultUserAgentProvider;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;

import network.fyber.vamp.VampAdapter;
import sdk.ads.core.network.handlers.AuctionResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * auctionStartTime and resultFuture are set once per auction and are never reset in this class, so
 * each instance fits one requestAuction call.
 */
public class AuctionAgent {

    /**
     * The shared outcome of the auction. Several paths try to complete it: the scheduled timeout,
     * the blocking wait, a failed request, an invalid reply, a missing adapter and the fetch
     * listener. The boolean returned by setException is checked so that timeout and failure
     * analytics are sent only by the call that actually completed it.
     */
    public final SettableFuture<NetworkResult> resultFuture = SettableFuture.create();

    public final Placement placement;
    /**
     * Built in the constructor from the placement's name and ad type, so every log line from this
     * agent carries both.
     */
    public final ScopedLogger logger;
    public final AdUnit unitConfig;
    public final Map<String, Object> exchangeData;
    public final boolean testMode;
    public final ContextReference contextReference;

    public final Waterfall waterfall;
    public final ScheduledExecutorService executor;
    public final Utils.b clock;
    /**
     * Total budget for the whole auction, measured from auctionStartTime. scheduleTimeout and
     * remainingMillis both subtract the elapsed time from it.
     */
    public final long timeoutMillis;
    public final AdapterPool adapterPool;
    public final PauseSignal pauseSignal;
    /**
     * Written at the start of requestAuction. It must be set before scheduleTimeout or
     * remainingMillis run, because both read it.
     */
    public long auctionStartTime;
    public long listenerStartTime;

    public AuctionAgent(boolean testMode,
                 long timeoutMillis, Waterfall waterfall,
                 Placement placement, AdUnit unitConfig,
                 Map<String, Object> exchangeData, AdapterPool adapterPool,
                 PauseSignal pauseSignal, ScheduledExecutorService executor,
                 ContextReference contextReference, Utils.b clock) {
        this.testMode = testMode;
        this.timeoutMillis = timeoutMillis;
        this.waterfall = waterfall;
        this.placement = placement;
        this.unitConfig = unitConfig;
        this.exchangeData = exchangeData;
        this.adapterPool = adapterPool;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
        this.contextReference = contextReference;
        this.clock = clock;
        logger = new ScopedLogger(placement.getName(), placement.getAdType(), this);
    }

    /**
     * Runs as a listener once resultFuture has an outcome. It stamps listenerStartTime and hands
     * resultFuture, returnedFuture and the executor to AdapterInitializer.forward, which is how
     * the future returned by requestAuction gets its result.
     */
    private void recordStart(SettableFuture<NetworkResult> returnedFuture) {
        listenerStartTime = System.currentTimeMillis();
        AdapterInitializer.forward(resultFuture, returnedFuture, executor);
    }

    /**
     * Arms the auction deadline on resultFuture. The delay is whatever is left of the budget: for
     * example, a start of 10_000, a timeout of 3_000 and a current time of 11_200 give 1_800 ms.
     * If auctionStartTime were still zero, the delay would come out hugely negative.
     */
    public final void scheduleTimeout(final WaterfallAuditResult waterfallAuditResult) {

        long timeLeft = (auctionStartTime + timeoutMillis) - System.currentTimeMillis();
        logger.log("setting timeout for %d millis", timeLeft);
        SettableFuture<NetworkResult> future = AdapterInitializer.withTimeout(resultFuture, executor, timeLeft, TimeUnit.MILLISECONDS);
        // The listener fires on the executor when the timed future completes, whether with a
        // result or with an error. onTimeout acts only on the error case.
        future.addListener(
                (networkResult, throwable) -> onTimeout(waterfallAuditResult, networkResult, throwable),
                executor
        );
    }

    /**
     * Turns an error from the timed future into a TimeoutException on resultFuture. If
     * resultFuture already has an outcome, setException returns false and no timeout is reported,
     * so a late timer neither overrides nor double-reports a finished auction.
     */
    private void onTimeout(WaterfallAuditResult waterfallAuditResult, NetworkResult result, Throwable throwable) {
        if (throwable != null) {

            final Exception exception = new TimeoutException("Auction timeout - " + throwable);
            if (resultFuture.setException(exception)) {
                AnalyticsReporter.getInstance().reportAuctionTimeout(waterfallAuditResult);
            }
        }
    }


    /**
     * The steps run in a fixed order: start time and timeout, programmatic bid collection,
     * marketplace adapter lookup, body building, the HTTP post, and then a wait bounded by
     * remainingMillis. The calling thread is held until the reply arrives or the budget runs out,
     * and handleResponse runs on that same thread.
     */
    public SettableFuture<NetworkResult> requestAuction(WaterfallAuditResult waterfallAuditResult) {

        // Completed with the auction result once resultFuture is done
        SettableFuture<NetworkResult> returnedFuture = SettableFuture.create();
        // Registered before anything can complete resultFuture. This way every completion path,
        // including the early return for a missing adapter, reaches returnedFuture.
        resultFuture.addListener(() -> recordStart(returnedFuture), executor);

        Logger.debug(logger.prefix("go"));

        // This must come before scheduleTimeout and the later remainingMillis call, which both
        // measure the budget from this value.
        auctionStartTime = System.currentTimeMillis();
        scheduleTimeout(waterfallAuditResult);

        // The candidates for programmatic bids are the waterfall's fallback models, copied into a
        // local list before the loop.
        final ArrayList<NetworkModel> pmns = new ArrayList<NetworkModel>();
        pmns.addAll(waterfall.fallbackModels);
        final Constants.AdType adType = placement.getAdType();
        final ArrayList<ProgrammaticNetworkInfo> programmaticNetworkInfoList = new ArrayList<ProgrammaticNetworkInfo>();
        for (final NetworkModel pmn : pmns) {
            final NetworkAdapter adapter;
            // Every adapterPool lookup in this class is made while holding the pool's monitor, so
            // the lookups are serialized with each other.
            synchronized (adapterPool) {
                adapter = adapterPool.a(pmn.a, true);
            }

            // A null adapter is skipped without any log. A programmatic adapter that supports the
            // ad type and treats this placement as programmatic adds a bid entry when it has
            // session info. In that case the continue skips the warning even when the session info
            // is null. Every other adapter falls through to the warning.
            if (adapter != null) {
                if (adapter instanceof ProgrammaticNetworkAdapter) {
                    final String placementId = pmn.getPlacementId();
                    final ProgrammaticNetworkAdapter pmnAdapter = (ProgrammaticNetworkAdapter) adapter;
                    final boolean supportsAdType = pmnAdapter.getAllProgrammaticAdTypeCapabilities().contains(adType);

                    // Only add network to Auction bids if PMN, supports ad type and is pmn in placement
                    if (supportsAdType && pmnAdapter.getConfiguration().isProgrammatic(placementId)) {
                        final ProgrammaticSessionInfo programmaticSessionInfo = pmnAdapter.getProgrammaticSessionInfo(pmn);
                        if (programmaticSessionInfo != null) {
                            programmaticNetworkInfoList.add(new ProgrammaticNetworkInfo(
                                    pmn.a,
                                    programmaticSessionInfo.a,
                                    pmn.getPlacementId(),
                                    programmaticSessionInfo.b,
                                    pmn.d));
                        }
                        continue;
                    }
                }
                this.logger.log("NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], but does not support it!",
                        pmn.a,
                        adapter.getInstanceNameResource(),
                        pmn.getPlacementId(), adType);
            }
        }

        final NetworkAdapter marketplaceAdapter;
        synchronized (adapterPool) {
            marketplaceAdapter = adapterPool.a(Network.FYBERMARKETPLACE.getCanonicalName(), true);
        }
        // Without the marketplace adapter no request can be sent, so resultFuture fails at once.
        // returnedFuture still completes through the listener registered above, and the later
        // timeout finds the future already completed.
        if (marketplaceAdapter == null) {
            resultFuture.setException(new Exception("Exchange adapter is missing"));
            return returnedFuture;
        }
        // The marketplace adapter is cast to VampAdapter to reach its marketplace object. That
        // object supplies the SDK params for this placement's id here and the user agent provider
        // further down.
        final VampAdapter vampAdapter = (VampAdapter) marketplaceAdapter;
        final MarketplaceSdkParams marketplaceSdkParams = vampAdapter.marketplace.getSdkParams(String.valueOf(placement.getId()));
        final UserSessionTracker userSessionTracker = MediationManager.getInstance().userSessionTracker;
        // The auction is counted in the session tracker before the body is built. The same tracker
        // later supplies the user_sessions entry of the contextual data.
        userSessionTracker.trackAuction();

        final AuctionRequestBody auctionRequestBody = new AuctionRequestBody(marketplaceSdkParams);

        // Each body section is built in its own try block. A JSONException inside one section is
        // logged and that section may be left out, while the remaining sections are still added.
        JSONObject clientParams = new JSONObject();
        try {

            // Age and gender are sent only when they carry a value: a null or negative age is
            // omitted, and any gender other than MALE or FEMALE is omitted.
            final Integer age = UserInfo.getAgeFromBirthdate();
            if (age != null && age >= 0) {
                clientParams.put("age", age);
            }

            final Gender gender = UserInfo.getGender();
            if (gender == Gender.MALE || gender == Gender.FEMALE) {
                clientParams.put("gender", gender.code);
            }

            // distributor_id is added only when this system property is non-empty.
            final String distributorId = System.getProperty("fairbid.exchange.testEnvironmentConfiguration.portal");
            if (!TextUtils.isEmpty(distributorId)) {
                clientParams.put("distributor_id", distributorId);
            }

            clientParams.put("bundle_id", auctionRequestBody.deviceInfo.getBundleId());

            final Context app = contextReference.getApp();
            // When advertising data is available, its id is sent. Otherwise the id from the body's
            // device info is used.
            Utils.a_2 advertisingData = Utils.getAdvertisingData(app);


            if (advertisingData != null) {
                clientParams.put("android_advertising_id", advertisingData.a);
            } else {
                clientParams.put("android_advertising_id",
                        auctionRequestBody.deviceInfo.getAdvertisingId());
            }

            final JSONObject privacy = new JSONObject();

            // Privacy values come from the fairbid.privacy shared preferences. gdpr_consent
            // defaults to -1, and only a stored 1 yields true; 0, -1 or any other stored value
            // gives false.
            final SharedPreferences sharedPrefs = app.getSharedPreferences("fairbid.privacy", Context.MODE_PRIVATE);
            final int gdpr = sharedPrefs.getInt("gdpr_consent", -1);
            privacy.put("gdpr_privacy_consent", gdpr == 1);

            // The consent string and the US privacy string are added only when they are stored, so
            // absent keys stay out of the JSON instead of appearing as null.
            final String gdprConsentString = sharedPrefs.getString("gdpr_consent_string", null);
            if (gdprConsentString != null) {
                privacy.put("gdpr_consent_string", gdprConsentString);
            }

            final String uspString = sharedPrefs.getString("iab_us_privacy_string", null);
            if (uspString != null) {
                privacy.put("us_privacy", uspString);
            }

            final boolean limitAdTracking = auctionRequestBody.deviceInfo.isLimitAdTrackingEnabled();
            // do_not_track prefers the flag from the advertising data and falls back to device
            // info's limit-ad-tracking value. This mirrors the source chosen for the advertising
            // id above.
            final boolean doNotTrack = advertisingData != null ? advertisingData.b : limitAdTracking;
            privacy.put("do_not_track", doNotTrack);

            clientParams.put("privacy", privacy);

            final String userId = UserInfo.getRawUserId();
            if (userId != null) {
                clientParams.put("publisher_supplied_user_id", userId);
            }

            auctionRequestBody.body.put("client_params", clientParams);

        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting client params to json", e);
        }

        // The api, protocols and mimes arrays are each added only when the marketplace params
        // return a non-null list. NumberFormatException is caught alongside JSONException for this
        // section.
        JSONObject sdkParams = new JSONObject();
        try {
            List<Integer> apiList = auctionRequestBody.marketplaceParams.getApiFrameworks();
            if (apiList != null) {
                JSONArray apiArray = new JSONArray();
                for (Integer aPiList : apiList) {
                    apiArray.put(aPiList);
                }
                sdkParams.put("api", apiArray);
            }

            List<Integer> protocolsList = auctionRequestBody.marketplaceParams.getProtocols();
            if (protocolsList != null) {
                JSONArray protocolsArray = new JSONArray();
                for (Integer aProtocolsList : protocolsList) {
                    protocolsArray.put(aProtocolsList);
                }
                sdkParams.put("protocols", protocolsArray);
            }

            List<String> mimesList = auctionRequestBody.marketplaceParams.getMimeTypes();
            if (mimesList != null) {
                JSONArray mimesArray = new JSONArray();
                for (String aMimesList : mimesList) {
                    mimesArray.put(aMimesList);
                }
                sdkParams.put("mimes", mimesArray);
            }

            auctionRequestBody.body.put("sdk_params", sdkParams);

        } catch (JSONException | NumberFormatException e) {
            Logger.error("AuctionRequestBody - Error when converting sdk params to json", e);
        }

        // Device and location values are copied from device info getters as they are; unlike
        // client params, nothing here is filtered before it is put.
        JSONObject deviceParams = new JSONObject();
        try {
            deviceParams.put("height", auctionRequestBody.deviceInfo.getScreenHeight());
            deviceParams.put("width", auctionRequestBody.deviceInfo.getScreenWidth());
            deviceParams.put("language", auctionRequestBody.deviceInfo.getLanguage());
            deviceParams.put("device_model", auctionRequestBody.deviceInfo.getDeviceModel());
            deviceParams.put("framework_name", Framework.framework);

            List<String> inputLangs = auctionRequestBody.deviceInfo.getInputLanguages();
            if (inputLangs != null) {
                JSONArray langs = new JSONArray();
                for (String inputLang : inputLangs) {
                    langs.put(inputLang);
                }
                deviceParams.put("input_languages", langs);
            }

            auctionRequestBody.body.put("device_params", deviceParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting device params to json", e);
        }

        JSONObject locationParams = new JSONObject();
        try {
            locationParams.put("mobile_country_code", auctionRequestBody.deviceInfo.getMobileCountryCode());
            locationParams.put("mobile_network_code", auctionRequestBody.deviceInfo.getMobileNetworkCode());
            locationParams.put("network", auctionRequestBody.deviceInfo.getNetworkType());
            locationParams.put("latitude_longitude", auctionRequestBody.deviceInfo.getLatitudeLongitude());
            locationParams.put("vertical_accuracy", auctionRequestBody.deviceInfo.getVerticalAccuracy());
            locationParams.put("horizontal_accuracy", auctionRequestBody.deviceInfo.getHorizontalAccuracy());
            locationParams.put("time_accuracy", auctionRequestBody.deviceInfo.getTimeAccuracy());
            locationParams.put("carrier", auctionRequestBody.deviceInfo.getCarrier());

            auctionRequestBody.body.put("location_params", locationParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting location params to json", e);
        }

        JSONObject requestParams = new JSONObject();
        try {
            // demand_test_ad is set when the pmnTestMode system property equals PMN_ENABLED.
            // testMode can also force it further down.
            if (TextUtils.equals(System.getProperty("fairbid.exchange.testEnvironmentConfiguration.pmnTestMode"), "PMN_ENABLED")) {
                requestParams.put("demand_test_ad", true);
            }
            requestParams.put("version", "2.2.0-fairbid-android-3.7.0");
            // secure is 1 when cleartext traffic is not permitted, and 0 otherwise.
            requestParams.put("secure", !FairBidHttpUtils.isCleartextPermitted() ? 1 : 0);
            requestParams.put("supported_types_bitwise", auctionRequestBody.marketplaceParams.getSupportedTypesBitwise());

            auctionRequestBody.body.put("request_params", requestParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting client params to json", e);
        }

        final int placementId = placement.getId();
        final int unitId = unitConfig.adUnitId;
        JSONObject unitParams = new JSONObject();
        try {
            unitParams.put("app_version", auctionRequestBody.deviceInfo.getAppVersion());
            unitParams.put("placement_id", placementId);
            unitParams.put("unit_id", unitId);

            auctionRequestBody.body.put("unit_params", unitParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting unit params to json", e);
        }

        // mediation_bids come from the waterfall audit result, pmn_bids from the list built in the
        // adapter loop, and exchange_data wraps the caller's map as a JSON object.
        final Map<String, Object> exchangeAuctionParams = exchangeData;
        JSONObject mediationAuctionData = new JSONObject();
        try {

            mediationAuctionData.put("mediation_bids", auctionRequestBody.buildMediationBids(waterfallAuditResult));
            mediationAuctionData.put("pmn_bids", auctionRequestBody.buildPmnBids(programmaticNetworkInfoList));
            mediationAuctionData.put("exchange_data", new JSONObject(exchangeAuctionParams));

            auctionRequestBody.body.put("mediation_auction_data", mediationAuctionData);

        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting mediation auction data to json", e);
        }

        // The ad type here is taken from the audit result rather than the placement. moveDate is
        // the single timestamp handed to buildUserSessions.
        final Constants.AdType adType1 = waterfallAuditResult.a.getAdType();
        final long moveDate = System.currentTimeMillis();
        JSONObject contextualData = new JSONObject();
        try {

            contextualData.put("user_sessions", auctionRequestBody.buildUserSessions(
                    userSessionTracker, adType1, moveDate
            ));

            auctionRequestBody.body.put("contextual_data", contextualData);

        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting contextual data to json", e);
        }

        final JSONObject marketplaceSdkParamsToJson = marketplaceSdkParams.toJson();
        try {

            auctionRequestBody.body.put("marketplace_sdk_params", marketplaceSdkParamsToJson);

        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when adding Marketplace SDK params to json", e);
        }

        // In test mode the existing request_params object is fetched, demand_test_ad is forced to
        // true on it, and the object is written back under the same key.
        if (testMode) {
            try {
                JSONObject requestParamsJson = (JSONObject) auctionRequestBody.body.get("request_params");
                if (requestParamsJson == null) {
                    requestParamsJson = new JSONObject();
                }
                requestParamsJson.put("demand_test_ad", true);
                auctionRequestBody.body.put("request_params", requestParamsJson);
            } catch (JSONException e) {
                Logger.error("AuctionRequestBody - Error when converting request params to json", e);
            }
        }

        final JsonPostBodyProvider bodyProvider = new JsonPostBodyProvider(auctionRequestBody.body);

        // A non-empty fairbid.exchange.endpoint system property overrides the unit's configured
        // exchange URL.
        String exchangeUrl = System.getProperty("fairbid.exchange.endpoint");
        if(TextUtils.isEmpty(exchangeUrl)) {
            exchangeUrl = unitConfig.exchangeUrl;
        }

        // The response handler completes auctionResponseFuture and also keeps statusCode and
        // error. The catch blocks below read those two values to classify a failure.
        SettableFuture<AuctionHttpResponse> auctionResponseFuture = SettableFuture.create();
        AuctionResponseHandler fileFetchResponseHandler =
                new AuctionResponseHandler(auctionResponseFuture);

        Logger.debug("Requesting " + placement.getAdType().toString().toLowerCase(Locale.ENGLISH) + " from Fyber Marketplace - " +
                exchangeUrl);

        // The request event is sent before the connection is triggered, so it is recorded even
        // when the request later fails or times out.
        AnalyticsReporter requestReporter = AnalyticsReporter.getInstance();
        AnalyticsEvent requestEvent = requestReporter.eventFactory.create(2240, 1);
        requestEvent.placementInfo = requestReporter.getPlacementInfo(waterfallAuditResult.b);
        requestEvent.auctionInfo = new AuctionInfo(waterfallAuditResult.b());
        requestReporter.eventSender.send(requestEvent);

        DefaultUserAgentProvider userAgentProvider =
                new DefaultUserAgentProvider(vampAdapter.marketplace);

        // trigger hands the request to the executor. This thread does not take part in the request
        // and only waits on auctionResponseFuture below.
        HttpClient.createHttpConnectionBuilder(exchangeUrl)
                .withResponseHandler(fileFetchResponseHandler)
                .withPostBodyProvider(bodyProvider)
                .withUserAgentProvider(userAgentProvider)
                .build()
                .trigger(executor);

        try {
            // The wait is bounded by what remains of the auction budget. For example, a budget of
            // 3_000 with 2_400 already spent by body building leaves 600 ms.
            AuctionHttpResponse auctionHttpResponse = auctionResponseFuture
                    .get(remainingMillis(), TimeUnit.MILLISECONDS);

            // A null response leaves resultFuture to the timeout armed earlier.
            if (auctionHttpResponse != null) {

                logger.log("Request success - returned response - %s", auctionHttpResponse.body.toString());

                handleResponse(auctionHttpResponse, waterfallAuditResult);
            }

        } catch (TimeoutException e) {

            Logger.debug(logger.prefix("Auction request timed out"));

            // The local wait limit was hit, so resultFuture fails with this TimeoutException. If
            // the scheduled timeout got there first, setException returns false and no second
            // timeout report is sent.
            if (resultFuture.setException(e)) {
                AnalyticsReporter.getInstance().reportAuctionTimeout(waterfallAuditResult);
            }

        } catch (InterruptedException | ExecutionException e) {

            logger.log("Auction - exception performing the request %s", e.getLocalizedMessage());

            // A 204 status is treated as a no-fill and sends its own event. resultFuture still
            // fails with the same exception below.
            boolean allFilled = fileFetchResponseHandler.statusCode == HttpURLConnection.HTTP_NO_CONTENT;
            if (allFilled) {
                Logger.automation("Auction finished with no fill for " + waterfallAuditResult.a.getAdType());

                AnalyticsReporter noFillReporter = AnalyticsReporter.getInstance();
                AnalyticsEvent noFillEvent = noFillReporter.eventFactory.create(2259, 1);
                noFillEvent.placementInfo = noFillReporter.getPlacementInfo(waterfallAuditResult.b);
                noFillEvent.auctionInfo = new AuctionInfo(waterfallAuditResult.b());
                noFillReporter.eventSender.send(noFillEvent);
            }

            if (resultFuture.setException(e)) {

                final int statusCode = fileFetchResponseHandler.statusCode;
                // Failure analytics go out only when the status is outside 200..299 or the handler
                // recorded an error. For example, a 204 with no handler error sends the no-fill
                // event but no failure report, while a 500 sends the failure report.
                boolean needsToLog = statusCode < 200 || statusCode >= 300 || fileFetchResponseHandler.error != null;

                if (needsToLog) {
                    AnalyticsReporter.getInstance().reportRequestFailure(fileFetchResponseHandler, waterfallAuditResult);
                }
            }
        }

        return returnedFuture;
    }

    /**
     * Milliseconds left in the auction budget. The value is negative once the deadline has passed.
     */
    public final long remainingMillis() {
        return (auctionStartTime + timeoutMillis) - System.currentTimeMillis();
    }

    /**
     * Classifies the reply, builds an AuctionResponse, validates it and then either completes
     * resultFuture or starts a network fetch. Each invalid or unhandled case ends in setException.
     * When a fetch is started, the fetch listener completes resultFuture instead.
     */
    public final void handleResponse(AuctionHttpResponse auctionHttpResponse, WaterfallAuditResult waterfallAuditResult) {

        JSONObject responseBodyJson = auctionHttpResponse.body;
        final Map<String, String> responseHeaders = auctionHttpResponse.headers;

        final String adTypeStr = responseHeaders.get("X-IA-Ad-Type");
        Integer at;
        // A missing, empty or non-numeric header leaves at as null, which gives UNKNOWN. The
        // numbers map as 14 to TMN, 11 to PMN, and 4, 6 or 8 to FMP. For example, a header of 6
        // yields FMP and a header of 7 yields UNKNOWN.
        if (!TextUtils.isEmpty(adTypeStr)) {
            try {
                at = Integer.parseInt(adTypeStr);
            } catch (NumberFormatException e) {
                at = null;
            }
        } else {
            at = null;
        }
        AuctionResponse.FillType fillType;
        if(at == null) {
            fillType = AuctionResponse.FillType.UNKNOWN;
        } else {
            switch(at) {
                case 14:
                    fillType = AuctionResponse.FillType.TMN;
                    break;
                case 11:
                    fillType = AuctionResponse.FillType.PMN;
                    break;
                case 8:
                case 6:
                case 4:
                    fillType = AuctionResponse.FillType.FMP;
                    break;
                default:
                    fillType = AuctionResponse.FillType.UNKNOWN;
            }
        }

        TrackingUrls trackingUrls;

        if (fillType == AuctionResponse.FillType.FMP) {
            // Marketplace fills only take the completion url from the response
            trackingUrls = new TrackingUrls(
                    TrackingUrls.EMPTY.impressionUrl,
                    TrackingUrls.EMPTY.clickUrl,
                    TrackingUrls.fromJson(responseBodyJson).completionUrl
            );
        } else {
            trackingUrls = TrackingUrls.fromJson(responseBodyJson);
        }

        final String sessionId = responseHeaders.get("X-IA-Session");
        // pricing is auction.pricing_value from the body, and 0.0 when either the auction object
        // or the key is missing.
        final double pricing = Utils.getJSONEntryOrEmpty(responseBodyJson, "auction").optDouble("pricing_value", 0.0);

        AuctionResponse resParsed;

        // A TMN reply carries no ad data. Its response is built only from the session id, the
        // tracking URLs, the pricing and the fill type.
        if (fillType == AuctionResponse.FillType.TMN) {
            resParsed = new AuctionResponse(sessionId, trackingUrls, pricing, fillType);
        } else {
            final boolean hasAd = responseBodyJson.has("ad");
            JSONObject auction = responseBodyJson.optJSONObject("auction");

            JSONObject mediationFallbackJson = responseBodyJson.optJSONObject("mediation_fallback");
            TrackingUrls mediationFallback = null;
            if (mediationFallbackJson != null) {
                mediationFallback = TrackingUrls.fromJson(mediationFallbackJson);
            }

            final JSONObject ad = Utils.getJSONEntryOrEmpty(responseBodyJson, "ad");
            // markup stays null when the ad object or its markup key is missing, and validation
            // then rejects the reply for PMN and FMP.
            String markup = ad.optString("markup", null);


            if (fillType == AuctionResponse.FillType.FMP) {
                String adomain = responseHeaders.get("X-IA-Adomain");
                String creativeId = responseHeaders.get("X-IA-Creative-ID");
                String campaignId = responseHeaders.get("X-IA-Campaign-ID");
                String adNetwork = responseHeaders.get("X-IA-AdNetwork");
                resParsed = new AuctionResponse(sessionId, trackingUrls, adomain, creativeId, campaignId, adNetwork, pricing, hasAd, auction, fillType, mediationFallback, markup);
            } else if (fillType == AuctionResponse.FillType.PMN) {
                final JSONObject pmn = Utils.getJSONEntryOrEmpty(responseBodyJson, "pmn");
                resParsed = new AuctionResponse(sessionId, trackingUrls, pmn, pricing, hasAd, auction, fillType, mediationFallback, markup);
            } else {
                // This branch is reached only when the fill type is UNKNOWN, and the default
                // AuctionResponse is used for it.
                resParsed = new AuctionResponse();
            }
        }

        // The checks run in order and only the first missing item is reported. For PMN and FMP the
        // order is ad, then markup, then auction, then pmn data (PMN only). For TMN it is the
        // impression URL, then the click URL. UNKNOWN is always invalid, and no message at all
        // means Valid.
        AuctionResponse.ValidationResult v = null;
        switch (resParsed.fillType) {
            case PMN:
            case FMP:
                if (!resParsed.hasAd) {
                    v = new AuctionResponse.Invalid("Missing 'ad' key from the response");
                } else if (resParsed.markup == null) {
                    v = new AuctionResponse.Invalid("Missing 'markup' key from the response");
                } else if (resParsed.auction == null) {
                    v = new AuctionResponse.Invalid("Missing 'auction' key from the response");
                } else if (resParsed.fillType == AuctionResponse.FillType.PMN && resParsed.pmnData == null) {
                    v = new AuctionResponse.Invalid("Missing 'pmn' key from the response");
                }
                break;
            case TMN:
                if (TextUtils.isEmpty(resParsed.trackingUrls.impressionUrl)) {
                    v = new AuctionResponse.Invalid("Missing tracking impression url");
                } else if (TextUtils.isEmpty(resParsed.trackingUrls.clickUrl)) {
                    v = new AuctionResponse.Invalid("Missing tracking click url");
                }
                break;
            case UNKNOWN:
                v = new AuctionResponse.Invalid("There was an error retrieving the ad type from the response");
                break;
        }
        if (v == null) {
            v = new AuctionResponse.Valid();
        }

        if (!v.isValid()) {

            // Invalid replies are reported by type: FMP and PMN with the validation message,
            // UNKNOWN as a request failure with no handler, and TMN not at all. Each case then
            // fails resultFuture with the message.
            switch (resParsed.fillType) {
                case FMP:
                    AnalyticsReporter.getInstance().reportMarketplaceError(
                            waterfallAuditResult,
                            v.getMessage()
                    );
                    break;
                case TMN:
                    break;
                case PMN:
                    AnalyticsReporter.getInstance().reportProgrammaticError(
                            waterfallAuditResult,
                            v.getMessage()
                    );
                    break;
                case UNKNOWN:
                    AnalyticsReporter.getInstance().reportRequestFailure(null, waterfallAuditResult);
                    break;
            }

            final Exception exception = new Exception(v.getMessage());
            resultFuture.setException(exception);
            return;
        }

        // The comparison is by reference, so only the shared EMPTY instance skips this log line.
        // FMP replies always build a new TrackingUrls, so they are always logged.
        if (TrackingUrls.EMPTY != resParsed.trackingUrls) {
            Logger.automation(String.format("[%s] Tracking URLs: impression=%s click=%s completion=%s",
                    waterfallAuditResult.a.getAdType().name(),
                    resParsed.trackingUrls.impressionUrl,
                    resParsed.trackingUrls.clickUrl,
                    resParsed.trackingUrls.completionUrl));
        }

        // A TMN reply starts no fetch. It completes the auction with the audit result's local
        // result e, after copying the reply's tracking URLs and impression id onto it. When d()
        // returns false, resultFuture fails instead.
        if (resParsed.fillType == AuctionResponse.FillType.TMN) {

            AnalyticsReporter reporter = AnalyticsReporter.getInstance();
            AnalyticsEvent event = reporter.eventFactory.create(2280, 1);
            event.placementInfo = reporter.getPlacementInfo(waterfallAuditResult.b);
            event.auctionInfo = new AuctionInfo(waterfallAuditResult.b());
            reporter.eventSender.send(event);

            if (waterfallAuditResult.d()) {

                NetworkResult localTmnResult = waterfallAuditResult.e;
                if (localTmnResult != null) {
                    localTmnResult.setTrackingUrls(resParsed.trackingUrls);
                }

                localTmnResult = waterfallAuditResult.e;
                if (localTmnResult != null) {
                    localTmnResult.setImpressionId(resParsed.impressionId);
                }

                Logger.automation("Auction finished with a TMN fill for " + waterfallAuditResult.a.getAdType());

                resultFuture.set(waterfallAuditResult.e);

            } else {
                resultFuture.setException(new Exception("Auction replied with a TMN fill but there is no local TMN fill"));
            }

        } else {

            // For PMN and FMP, a mediation_fallback object replaces the tracking URLs and
            // impression id on the audit's local result e, when there is one, before the fetch
            // starts.
            if (resParsed.mediationFallback != null) {

                NetworkResult result = waterfallAuditResult.e;
                if (result != null) {
                    result.setTrackingUrls(resParsed.mediationFallback);
                }

                result = waterfallAuditResult.e;
                if (result != null) {
                    result.setImpressionId(resParsed.impressionId);
                }
            }

            if (resParsed.fillType == AuctionResponse.FillType.PMN) {
                try {
                    // A JSONException while building the PMNAd is reported as a programmatic error
                    // and fails the auction; it is not propagated.
                    PMNAd ad = PMNAd.fromPmnDataResponse(resParsed.markup, resParsed.pmnData, resParsed.pricingValue);
                    processProgrammaticResponse(ad, waterfallAuditResult, resParsed);
                } catch (JSONException e) {
                    AnalyticsReporter.getInstance().reportProgrammaticError(waterfallAuditResult, "There was a problem parsing the json for a programmatic response");
                    resultFuture.setException(new Exception("There was a problem parsing the json for a programmatic response"));
                }
            } else if (resParsed.fillType == AuctionResponse.FillType.FMP) {
                // The marketplace branch builds a NetworkModel on the fly from the marketplace
                // network name, the ad type, the unit id and the placement name, with no extras.
                // Its floor is payloadEntry.weight, taken from an entry built from the body, the
                // headers and the pricing value.
                PayloadEntry payloadEntry = new PayloadEntry(auctionHttpResponse.body, auctionHttpResponse.headers, resParsed.pricingValue);
                double floor = payloadEntry.weight;
                final Constants.AdType adType = waterfallAuditResult.a.getAdType();
                NetworkModel model = new NetworkModel
                        (
                                Network.FYBERMARKETPLACE.getCanonicalName(),
                                -1, adType,
                                NetworkModel.a_2.FYBER_MARKET_PLACE,
                                unitConfig.adUnitId,
                                placement.getName(), Collections.emptyList(),
                                Collections.emptyMap(),
                                floor,
                                ExtrasParser.parse(new JSONObject()));
                String adapterId = model.a;
                NetworkAdapter adapter;
                synchronized (adapterPool) {
                    adapter = adapterPool.a(adapterId, true);
                }
                // A missing adapter is reported as a marketplace error and fails resultFuture, the
                // same outcome as a missing adapter in requestAuction.
                if (adapter != null) {
                    AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                    AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2270, 1), null, waterfallAuditResult);
                    reporter.eventSender.send(event);
                    // The fetch options carry the model's placement id, the payload entry and the
                    // placement itself.
                    final FetchOptions.a_2 fob = FetchOptions.builder(model.a, placement.getAdType());
                    fob.e = model.getPlacementId();
                    fob.g = true;
                    fob.h = payloadEntry;
                    fob.b = placement;

                    final FetchOptions fo = new FetchOptions(fob);
                    Logger.debug(logger.prefix("processExchangeResponse [" + placement.getAdType() + "]"));
                    // resParsed.adNetwork, read from the X-IA-AdNetwork header, becomes the demand
                    // source recorded on the final result.
                    startNetworkRequest(adapter, model, fo, waterfallAuditResult, resParsed, resParsed.adNetwork);
                } else {
                    AnalyticsReporter.getInstance().reportMarketplaceError(waterfallAuditResult, "The Marketplace adapter could not be found");
                    String exceptionTxt = "Exchange adapter is missing";
                    resultFuture.setException(new Exception(exceptionTxt));
                }
            }
        }
    }


    /**
     * Looks up the adapter named by the PMNAd and the first fallback model with the same canonical
     * name, then fetches through them. A missing or non-programmatic adapter, or a network absent
     * from the fallback models, each reports a programmatic error and fails resultFuture.
     */
    public final void processProgrammaticResponse(final PMNAd pmnData,
                                             final WaterfallAuditResult waterfallAuditResult,
                                             final AuctionResponse auctionResponse) {
        Logger.debug(logger.prefix("processProgrammaticResponse called for : [" + pmnData + "]"));
        final String networkName = pmnData.getPmnId();
        final NetworkAdapter adapter;
        synchronized (adapterPool) {
            adapter = adapterPool.a(networkName, true);
        }
        // instanceof is also false for a null adapter, so a missing adapter takes the else branch.
        if (adapter instanceof ProgrammaticNetworkAdapter) {
            final String adapterName = adapter.getCanonicalName();
            NetworkModel adResponseModel = null;
            for (NetworkModel model : waterfall.fallbackModels) {
                // The adapter's canonical name is compared with model.a. When several fallback
                // models share that name, the first one wins.
                if (adapterName.equals(model.a)) {
                    adResponseModel = model;
                    break;
                }
            }

            if (adResponseModel != null) {
                AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2260, 1), adResponseModel, waterfallAuditResult);
                reporter.eventSender.send(event);
                final FetchOptions.a_2 fob = FetchOptions.builder(adResponseModel.a, placement.getAdType());
                fob.e = adResponseModel.getPlacementId();
                fob.g = true;
                fob.f = pmnData;
                fob.b = placement;

                final FetchOptions fo = new FetchOptions(fob);
                Logger.debug(logger.prefix("processExchangeAdResponseProgrammatic success for network: " + networkName +
                        " [" + placement.getAdType() + "]"));
                startNetworkRequest(adapter, adResponseModel, fo,
                        waterfallAuditResult, auctionResponse,
                        adapter.getMarketingName() + " bidder");
            } else {
                AnalyticsReporter.getInstance().reportProgrammaticError(waterfallAuditResult,
                        "The waterfall doesn't contain this network as a programmatic one");
                Logger.debug(logger.prefix("There was an issue retrieving the proper network " +
                        "configuration from the waterfall"));
                resultFuture.setException(new Exception("There was an issue retrieving the proper network configuration from the waterfall"));
            }
        } else {
            AnalyticsReporter.getInstance().reportProgrammaticError(waterfallAuditResult, "The programmatic adapter could not be found");
            final String exceptionTxt = "processExchangeAdResponseProgrammatic cannot find PMN adapter for " + networkName;
            Logger.debug(logger.prefix(exceptionTxt));
            resultFuture.setException(new Exception(exceptionTxt));
        }
    }


    /**
     * Wraps the fetch in a NetworkRequestTask bound to this agent, its pause signal and its
     * executor, and calls run. The task's a() starts the adapter fetch, and its listener later
     * completes resultFuture.
     */
    public final void startNetworkRequest(final NetworkAdapter adapter,
                                     final NetworkModel adResponseModel,
                                     final FetchOptions fo,
                                     final WaterfallAuditResult wau,
                                     final AuctionResponse auctionResponse,
                                     final String demandSource) {
        Logger.debug(logger.prefix("startNetworkRequest called for adapter: " + adapter.getCanonicalName() + "[" + fo.getAdType() + "]"));
        final NetworkRequestTask task =
                new NetworkRequestTask(
                        this, pauseSignal,
                        this.executor, adapter,
                        fo, adResponseModel, wau, auctionResponse,
                        demandSource
                );
        task.run();
    }

}
