/*
 * Connects the Unity Ads SDK to the mediation framework's NetworkAdapter contract. onInit checks
 * device support, the game id and which ad types have placements, and onStart initializes the SDK
 * from the foreground activity and registers UnityAdsListener. performNetworkFetch answers each
 * fetch from the last placement state the listener recorded. Settled states complete the returned
 * future at once, while WAITING parks it in pendingFetchFutures or pendingBannerFutures until
 * onUnityAdsPlacementStateChanged completes it. Interstitial and rewarded ads are kept in readyAds
 * by placement id so the SDK's start, click and finish callbacks reach the matching AdDisplay.
 * Banners get their own BannerListener and are built on the UI thread through loadBannerAsync.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.PlacementState;
import com.unity3d.ads.UnityAds.UnityAdsError;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityAdsAdapter extends NetworkAdapter {

    /**
     * Filled by onInit with each ad type that has at least one placement.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    /**
     * One cached ad per placement id. A new fetch replaces the entry, and onUnityAdsFinish removes
     * it, after which SDK callbacks for that placement are ignored.
     */
    public final Map<String, UnityCachedAd> readyAds = Collections.synchronizedMap(new HashMap<String, UnityCachedAd>());
    /**
     * Last state per placement id reported to onUnityAdsPlacementStateChanged, read through
     * getPlacementState.
     */
    public final Map<String, PlacementState> placementStates = Collections.synchronizedMap(new HashMap<String, PlacementState>());

    /**
     * At most one parked future per placement id. The listener removes it when a non-WAITING state
     * arrives for that placement.
     */
    public final Map<String, SettableFuture<DisplayableFetchResult>> pendingFetchFutures =
            Collections.synchronizedMap(new HashMap<String, SettableFuture<DisplayableFetchResult>>());
    public final Map<String, SettableFuture<DisplayableFetchResult>> pendingBannerFutures =
            Collections.synchronizedMap(new HashMap<String, SettableFuture<DisplayableFetchResult>>());

    public static ContextReference contextOf(UnityAdsAdapter adapter) {
        return adapter.getContextReference();
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Only the game id is checked here; placements are checked in onInit.
        return !isConfigEmpty("game_id");
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.unity3d.services.ads.adunit.AdUnitActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList(
                "Game ID: " + getConfiguration().getValue("game_id")
        );
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_unityads;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public String getMarketingVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public Network getNetwork() {
        return Network.UNITYADS;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET"
        );
    }

    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.unity3d.ads.UnityAds");
    }

    @Override
    public void onInit() throws ConfigurationError {
        // Each check throws, so an unsupported device fails before the configuration is read.
        if (!UnityAds.isSupported()) {
            throw new ConfigurationError("UnityAds is not supported on this device");
        }

        if (TextUtils.isEmpty(getConfiguration().getValue("game_id"))) {
            throw new ConfigurationError("UnityAds Game ID not found");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();

        if (placementIds.hasPlacementsFor(new Constants.AdType[]{Constants.AdType.INTERSTITIAL})) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasPlacementsFor(new Constants.AdType[]{Constants.AdType.REWARDED})) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        if (placementIds.hasPlacementsFor(new Constants.AdType[]{Constants.AdType.BANNER})) {
            configuredAdTypes.add(Constants.AdType.BANNER);
        }

        // At least one of interstitial, rewarded or banner must have a placement, or the adapter
        // refuses to initialize.
        if (configuredAdTypes.isEmpty()) {
            throw new ConfigurationError("No placements for UnityAds");
        }
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public void onStart() {
        Activity foregroundActivity = getContextReference().getForegroundActivity();

        // Without a foreground activity the adapter marks itself not started and registers no
        // listener, so no placement states are ever recorded.
        if (foregroundActivity != null) {
            // Mediation name and version metadata is committed before UnityAds.initialize.
            final MediationMetaData mediationMetaData = new MediationMetaData(foregroundActivity);
            mediationMetaData.setName("Heyzap");
            mediationMetaData.setVersion("3.7.0");
            mediationMetaData.commit();

            UnityAds.initialize(
                    foregroundActivity,
                    getConfiguration().getValue("game_id"),
                    Utils.isDebug(foregroundActivity));

            // Placement state and ad callbacks from the SDK reach this adapter only through this
            // listener.
            UnityAds.addListener(new UnityAdsListener());
            adapterStarted.set(true);

            UnityAds.setDebugMode(Logger.isEnabled());
        } else {
            adapterStarted.set(false);
        }
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        final String placementId = fetchOptions.getNetworkInstanceId();
        final SettableFuture<DisplayableFetchResult> adapterAdFuture = SettableFuture.create();
        // A missing or empty placement id fails at once as a configuration error, for every ad
        // type.
        if (TextUtils.isEmpty(placementId)) {
            adapterAdFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                    "No placement found.")));
            return adapterAdFuture;
        }

        // A BannerView needs the foreground activity. A READY placement loads now, NO_FILL,
        // NOT_AVAILABLE and DISABLED fail at once, and WAITING parks the future until the next
        // state change.
        if(adType == Constants.AdType.BANNER) {
            PlacementState bannerState = getPlacementState(placementId);
            if (getContextReference().getForegroundActivity() == null) {
                adapterAdFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                        "No Activity")));
            } else if (bannerState == PlacementState.READY) {
                loadBannerAsync(placementId, adapterAdFuture);
            } else if (bannerState == PlacementState.NO_FILL) {
                adapterAdFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill")));
            } else if (bannerState != PlacementState.WAITING) {
                adapterAdFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available")));
            } else {
                pendingBannerFutures.put(placementId, adapterAdFuture);
            }
        } else {
            // Stored in the cached ad; onUnityAdsFinish sends a reward result only when it is
            // true.
            boolean rewarded = adType == Constants.AdType.REWARDED;
            DisplayableFetchResult result = null;
            PlacementState placementState = getPlacementState(placementId);
            switch (placementState) {
                case NOT_AVAILABLE:
                case DISABLED:
                    result = new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available"));
                    break;
                case WAITING:
                    // The cached ad goes into readyAds before the future is parked, so a later
                    // READY callback can find it and complete the future with it.
                    UnityCachedAd placementCachedAd = new UnityCachedAd(placementId, rewarded);
                    readyAds.put(placementId, placementCachedAd);
                    // Locking the synchronized map itself makes the lookup and the put one step
                    // with respect to the listener's remove. A second fetch for a placement that
                    // already has a parked future gets that existing future, and its own new
                    // future is not returned.
                    synchronized (pendingFetchFutures) {
                        SettableFuture<DisplayableFetchResult> parkedFuture = pendingFetchFutures.get(placementId);
                        if (parkedFuture != null) {
                            return parkedFuture;
                        }
                        pendingFetchFutures.put(placementId, adapterAdFuture);
                    }
                    break;
                case READY:
                    placementCachedAd = new UnityCachedAd(placementId, rewarded);
                    readyAds.put(placementId, placementCachedAd);
                    result = new DisplayableFetchResult(placementCachedAd);
                    break;
                case NO_FILL:
                    result = new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill"));
                    break;
            }

            // Null only in the WAITING case, where the future stays open until the listener
            // completes it.
            if (result != null) {
                adapterAdFuture.set(result);
            }
        }
        return adapterAdFuture;
    }

    @Override
    public void muteAdsOnStart(final boolean shouldMute) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        // Writes the consent flag as SDK metadata: 0 stores false and 1 stores true. Any other
        // value commits without setting the key.
        final MetaData metaData = new MetaData(getContextReference().getApp());

        switch (gdprConsent) {
            case 0:
                metaData.set("gdpr.consent", false);
                break;
            case 1:
                metaData.set("gdpr.consent", true);
                break;
        }

        metaData.commit();
    }

    private void createBanner(final String placementId, final SettableFuture future) {
        UnityBannerSize size;
        // Tablets get a 728 by 90 banner and other devices 320 by 50. UnityBannerWrapper later
        // converts these sizes to pixels.
        if (Utils.isTablet(getContextReference().getApp())) {
            size = new UnityBannerSize(728, 90);
        } else {
            size = new UnityBannerSize(320, 50);
        }
        // Uses the foreground activity and runs on the UI thread through loadBannerAsync. The
        // fetch future completes only from the BannerListener callbacks.
        BannerView bannerView = new BannerView(getContextReference().getForegroundActivity(), placementId, size);
        UnityBannerWrapper unityBannerWrapper = new UnityBannerWrapper(bannerView);
        bannerView.setListener(new BannerListener(unityBannerWrapper, future));

        bannerView.load();
    }

    public final PlacementState getPlacementState(String placementId) {
        // Before any state callback arrives the map is empty, so every placement reads as WAITING
        // and early fetches park instead of failing. Once any state is recorded, an unknown id
        // reads as NOT_AVAILABLE. With only "video" READY recorded, a query for "banner" returns
        // NOT_AVAILABLE.
        PlacementState placementState = PlacementState.WAITING;

        if(!placementStates.isEmpty()) {
            // Both branches give the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                placementState = placementStates.getOrDefault(placementId, PlacementState.NOT_AVAILABLE);
            } else {
                PlacementState availabilityStatus = placementStates.get(placementId);
                placementState = availabilityStatus != null ? availabilityStatus : PlacementState.NOT_AVAILABLE;
            }
        }
        return placementState;
    }

    public class UnityCachedAd implements CachedAd {

        public final String placementId;
        public final boolean rewarded;
        public final AdDisplay display;

        public UnityCachedAd(String placementId, boolean rewarded) {
            this.placementId = placementId;
            this.rewarded = rewarded;
            // One AdDisplay per cached ad. The listener reaches it through readyAds to send start,
            // click, reward and close events.
            this.display = AdDisplay.newBuilder().build();
        }

        @Override
        public boolean isAvailable() {
            return UnityAds.isReady(placementId);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            Activity activity = contextOf(UnityAdsAdapter.this).getForegroundActivity();

            // Showing needs both an SDK-ready placement and a foreground activity. Otherwise
            // NOT_READY is sent on the same display that is returned.
            if (UnityAds.isReady(placementId) && activity != null) {
                UnityAds.show(activity, placementId);
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("UnityAds placement '" + placementId + "' is not ready to be shown");
            }

            return display;
        }
    }

    /**
     * Wraps a loaded banner's AdDisplay. The banner view was already sent on that display stream,
     * so show just returns the display and isAvailable is always true.
     */
    public static class StaticCachedAd implements CachedAd {

        public final AdDisplay display;

        public StaticCachedAd(final AdDisplay adDisplay) {
            this.display = adDisplay;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            return display;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    public static class UnityBannerWrapper implements BannerWrapper {
        public final BannerView bannerView;

        public UnityBannerWrapper(BannerView bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public boolean destroyBanner(boolean keepReference) {
            // The view is destroyed only when keepReference is true; the method returns true
            // either way.
            if (keepReference) {
                bannerView.destroy();
            }
            return true;
        }

        @Override
        public int getAdHeight() {
            // The banner size is in dp, and Utils.dpToPx converts it using the view's context.
            return Utils.dpToPx(bannerView.getContext(), bannerView.getSize().getHeight());
        }

        @Override
        public int getAdWidth() {
            return Utils.dpToPx(bannerView.getContext(), bannerView.getSize().getWidth());
        }

        @Override
        public View getRealBannerView() {
            return bannerView;
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        }
    }

    public class UnityAdsListener implements IUnityAdsExtendedListener {

        /**
         * No work here; readiness is handled in onUnityAdsPlacementStateChanged.
         */
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // Only placements fetched and not yet finished are in readyAds; callbacks for other
            // placements are ignored.
            if (readyAds.containsKey(placementId)) {
                readyAds.get(placementId).display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            if (readyAds.containsKey(placementId)) {
                readyAds.get(placementId).display.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, PlacementState oldState,
                                                    PlacementState newState) {
            Logger.debug("UnityAds adapter = placement " + placementId + " changed state "
                    + oldState.name() + " -> "  + newState.name());

            // Recorded before the WAITING check, so getPlacementState also sees WAITING and parks
            // later fetches.
            placementStates.put(placementId, newState);

            if (newState == PlacementState.WAITING) {
                //Waiting for call back by Unity with actual status.
                return;
            }

            // remove takes the future out so it completes at most once. Banner futures are only
            // checked when no fetch future is parked for the placement.
            SettableFuture<DisplayableFetchResult> pendingFuture = pendingFetchFutures.remove(placementId);
            if (null != pendingFuture) {
                switch (newState) {
                    case READY:
                        UnityCachedAd ad = readyAds.get(placementId);
                        if (ad != null) {
                            pendingFuture.set(new DisplayableFetchResult(ad));
                        } else {
                            // READY with no cached ad, as after onUnityAdsFinish removed it, fails
                            // as UNKNOWN.
                            pendingFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN, "Some unknown error occurred")));
                        }
                        break;
                    case NO_FILL:
                        // The cached ad is dropped, so later start or click callbacks for this
                        // placement are ignored.
                        readyAds.remove(placementId);
                        pendingFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill")));
                        break;
                    case NOT_AVAILABLE:
                    case DISABLED:
                        readyAds.remove(placementId);
                        pendingFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available")));
                        break;
                }
            } else {
                pendingFuture = pendingBannerFutures.remove(placementId);
                if (null != pendingFuture) {
                    switch (newState) {
                        case READY:
                            // Loads on the UI thread; this future completes later from
                            // BannerListener.
                            loadBannerAsync(placementId, pendingFuture);
                            break;
                        case NO_FILL:
                            pendingFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No fill")));
                            break;
                        case NOT_AVAILABLE:
                        case DISABLED:
                            pendingFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available")));
                            break;
                    }
                }
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, FinishState finishState) {
            // Removing first means each cached ad is finished at most once, and later callbacks
            // wait for the next fetch.
            UnityCachedAd ad = readyAds.remove(placementId);

            // Handle the onFinish state by sending expected callbacks for each enum value

            if (ad != null) {
                switch (finishState) {
                    // COMPLETED and SKIPPED send a reward result of true or false only for
                    // rewarded ads, then fall through to the close callback. Non-rewarded ads only
                    // get the close.
                    case COMPLETED:
                        // send the completion / reward callbacks if rewarded
                        if (ad.rewarded) {
                            ad.display.rewardListener.set(true);
                        }
                        break;
                    case SKIPPED:
                        // send failed completion / reward callbacks if rewarded
                        if (ad.rewarded) {
                            ad.display.rewardListener.set(false);
                        }
                        break;
                    case ERROR:
                        DisplayResult.Error error = new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Ad display failed.", null);
                        DisplayResult result = new DisplayResult(error);
                        ad.display.displayEventStream.sendEvent(result);
                        // Returns early after the failure, so no close callback is sent.
                        return;
                }

                // send the close callback
                ad.display.closeListener.set(true);
            }
        }

        @Override
        public void onUnityAdsError(UnityAdsError unityAdsError, String message) {
            Logger.error("UnityAds error detected. Error name: " + unityAdsError.name() + ". Message: " + message);
        }
    }

    public static class BannerListener extends BannerView.Listener {
        public final AdDisplay display;
        public final UnityBannerWrapper bannerWrapper;
        public final SettableFuture<DisplayableFetchResult> fetchFuture;

        public BannerListener(UnityBannerWrapper bannerWrapper, SettableFuture<DisplayableFetchResult> fetchFuture) {
            // Each banner load gets its own AdDisplay, which StaticCachedAd later returns.
            this.display = AdDisplay.newBuilder().build();
            this.bannerWrapper = bannerWrapper;
            this.fetchFuture = fetchFuture;
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            RequestFailure errorDetail;
            // NATIVE_ERROR maps to a configuration error, WEBVIEW_ERROR to internal and NO_FILL to
            // no fill. Every other code maps to unknown.
            switch (errorInfo.errorCode) {
                default:
                    errorDetail = RequestFailure.UNKNOWN;
                    break;
                case NATIVE_ERROR:
                    errorDetail = RequestFailure.CONFIGURATION_ERROR;
                    break;
                case WEBVIEW_ERROR:
                    errorDetail = RequestFailure.INTERNAL;
                    break;
                case NO_FILL:
                    errorDetail = RequestFailure.NO_FILL;
                    break;
            }

            FetchFailure fetchFailure = new FetchFailure(errorDetail, errorInfo.errorMessage);
            fetchFuture.set(new DisplayableFetchResult(fetchFailure));

            // The same failure is also sent on the display stream as a request error.
            DisplayResult.Error error = new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.b, fetchFailure.a);
            DisplayResult result = new DisplayResult(error);
            display.displayEventStream.sendEvent(result);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            display.clickEventStream.sendEvent(true);
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // The future completes before the wrapper is sent as a successful display result.
            fetchFuture.set(new DisplayableFetchResult(new StaticCachedAd(display)));

            DisplayResult displayResult = new DisplayResult(bannerWrapper);
            display.displayEventStream.sendEvent(displayResult);
        }
    }

    public final void loadBannerAsync(final String placementId, final SettableFuture<DisplayableFetchResult> fetchFuture) {
        // Submits to the inherited UI-thread executor so BannerView is built and loaded there.
        // Used by the READY paths of both performNetworkFetch and the listener.
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                createBanner(placementId, fetchFuture);
            }
        });
    }
}
