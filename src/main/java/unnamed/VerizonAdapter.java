/*
 * Connects the Verizon Ads SDK to the mediation framework's NetworkAdapter contract. onInit must
 * run before onStart, which must run before performNetworkFetch, because each step sets fields the
 * next one reads: onInit validates the site id, collects the ad types that have placements and
 * picks the banner size, and onStart initializes the SDK and builds the shared request metadata.
 * Each fetch creates one SettableFuture and one AdDisplay; interstitial and rewarded ads load
 * through InterstitialAdFactory with a CachedInterstitial, banners through InlineAdFactory with a
 * BannerAd, and the nested listener classes carry the future, cached ad and display that the fetch
 * created.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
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
import com.verizon.ads.ActivityStateManager;
import com.verizon.ads.Configuration;
import com.verizon.ads.RequestMetadata;
import com.verizon.ads.VASAds;
import com.verizon.ads.edition.StandardEdition;
import com.verizon.ads.inlineplacement.AdSize;
import com.verizon.ads.inlineplacement.InlineAdFactory;
import com.verizon.ads.inlineplacement.InlineAdView;
import com.verizon.ads.interstitialplacement.InterstitialAd;
import com.verizon.ads.interstitialplacement.InterstitialAdFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An adapter for Verizon Ads.
 */
public class VerizonAdapter extends NetworkAdapter {

    /**
     * Starts empty and is filled by onInit with each ad type that has a placement;
     * getConfiguredAdTypeCapabilities returns this same set.
     */
    public final EnumSet<Constants.AdType> adTypes = EnumSet.noneOf(Constants.AdType.class);

    /**
     * Set by onInit from the site_id configuration value and passed to StandardEdition.initialize
     * in onStart.
     */
    public String siteId;

    /**
     * Holds one size chosen in onInit by device form factor; used by every banner fetch.
     */
    public List<AdSize> bannerSizes;

    /**
     * Built in onStart only after a successful SDK initialization, then attached to every ad
     * factory.
     */
    public RequestMetadata requestMetadata;

    /**
     * Stays false until StandardEdition.initialize succeeds; while false every fetch fails
     * immediately with BAD_CREDENTIALS.
     */
    public boolean sdkReady = false;

    @Override
    public Network getNetwork() {
        return Network.VERIZON;
    }

    @Override
    public String getMarketingVersion() {
        final String editionVersion = Configuration.getString("com.verizon.ads", "editionVersion", null);
        final String editionName = Configuration.getString("com.verizon.ads", "editionName", null);
        // When both values are present the result is name, hyphen, version; if either is empty it
        // falls back to VERSION_NAME from the edition BuildConfig through Utils, with N/A as the
        // default.
        if (TextUtils.isEmpty(editionVersion) || TextUtils.isEmpty(editionName)) {
            return Utils.getValueWithoutInlining("com.verizon.ads.edition.BuildConfig", "VERSION_NAME", "N/A");
        } else {
            return editionName + '-' + editionVersion;
        }
    }

    @Override
    public boolean isOnBoard() {
        // Checks for the SDK's StandardEdition class by name through Utils.
        return (Utils.classExists("com.verizon.ads.edition.StandardEdition"));
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.verizon.ads.interstitialvastadapter.VASTActivity",
                "com.verizon.ads.webview.MRAIDExpandedActivity",
                "com.verizon.ads.interstitialwebadapter.WebViewActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Every type the adapter supports, whereas adTypes holds only those with configured
        // placements.
        return EnumSet.of(Constants.AdType.BANNER, Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return adTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        // If getValue returns null, concatenation yields the text Site ID: null.
        return Collections.singletonList("Site ID: " + getConfiguration().getValue("site_id"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_verizon;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
    }

    @Override
    public void setGdprConsent(int consent) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("site_id");
    }

    @Override
    public void onInit() throws ConfigurationError {
        // Fails early without an application context because onStart casts it to Application and
        // the banner size check reads it.
        if (getContextReference().getApp() == null) {
            throw new ConfigurationError("There is no application context, something went wrong. Verizon will not be enabled for this session");
        }

        siteId = getConfiguration().getValue("site_id");

        if (TextUtils.isEmpty(siteId)) {
            throw new ConfigurationError("No Site ID for Verizon");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();

        // Each ad type with a placement is enabled independently; EnumSet ignores repeats, so
        // calling onInit again adds no duplicates.
        if (placementIds.hasPlacementFor(Constants.AdType.INTERSTITIAL)) {
            adTypes.add(Constants.AdType.INTERSTITIAL);
        }
        if (placementIds.hasPlacementFor(Constants.AdType.REWARDED)) {
            adTypes.add(Constants.AdType.REWARDED);
        }
        if (placementIds.hasPlacementFor(Constants.AdType.BANNER)) {
            adTypes.add(Constants.AdType.BANNER);
        }

        // At least one placement is required, so a site id alone is not enough to enable the
        // adapter.
        if (adTypes.isEmpty()) {
            throw new ConfigurationError("No placement for Verizon");
        }

        // Mirrors the framework logger by turning on debug logging in the SDK.
        if (Logger.isEnabled()) {
            VASAds.setLogLevel(Log.DEBUG);
        }

        // Tablets get a 728x90 banner and other devices a 320x50 one; each list has a single
        // entry.
        bannerSizes =
                Utils.isTablet(getContextReference().getApp()) ?
                        Collections.singletonList(new AdSize(728, 90)) :
                        Collections.singletonList(new AdSize(320, 50));
    }

    @Override
    public void onStart() {
        // The cast assumes getApp returns an Application instance.
        Application application = (Application) getContextReference().getApp();
        // If initialization fails, sdkReady stays false and requestMetadata is never built, so
        // performNetworkFetch reports BAD_CREDENTIALS for every request.
        sdkReady = StandardEdition.initialize(application, siteId);
        if (sdkReady) {
            ActivityStateManager activityStateManager = VASAds.getActivityStateManager();
            Activity currentActivity = getContextReference().getForegroundActivity();
            // Reports the current foreground activity to the SDK as RESUMED; skipped when either
            // the manager or the activity is null.
            if (activityStateManager != null && currentActivity != null) {
                activityStateManager.setState(currentActivity, ActivityStateManager.ActivityState.RESUMED);
            }

            requestMetadata =
                    new RequestMetadata.Builder()
                            .setMediator("fyber-3.7.0")
                            .build();
        }
    }

    @Override
    public void muteAdsOnStart(boolean muteAdsOnStart) {

    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        // Failure paths complete the future before returning; load paths hand it to a factory
        // listener, so the caller may receive a pending future.
        final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        if (!sdkReady) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.BAD_CREDENTIALS, "SDK was not initialized with given siteId")));
        } else {
            Constants.AdType adType = fetchOptions.getAdType();
            String placementId = fetchOptions.getNetworkInstanceId();
            // Interstitial and rewarded fetches share one load path; only this flag, passed to
            // InterstitialAdListener2, tells them apart.
            final boolean isRewarded = adType == Constants.AdType.REWARDED;
            AdDisplay.Builder builder = AdDisplay.newBuilder();
            // One AdDisplay per fetch is shared by the cached ad and its listeners so their events
            // reach the same streams.
            final AdDisplay display = new AdDisplay(builder);

            switch (adType) {
                case INTERSTITIAL:
                case REWARDED:
                    final CachedInterstitial cachedAd = new CachedInterstitial(uiThreadExecutorService, getContextReference(), display);
                    InterstitialAdListener2 listener = new InterstitialAdListener2(display, isRewarded);

                    InterstitialFactoryListener factoryListener = new InterstitialFactoryListener(future, cachedAd);

                    // The factory is built with the foreground activity at fetch time and with the
                    // network instance id as placement.
                    InterstitialAdFactory factory = new InterstitialAdFactory(getContextReference().getForegroundActivity(), placementId, factoryListener);
                    factory.setRequestMetaData(requestMetadata);
                    factory.load(listener);
                    break;

                case BANNER:
                    BannerAd bannerAd = new BannerAd(display);
                    InlineAdListener adListener = new InlineAdListener(bannerAd);
                    InlineFactoryListener factoryListener2 = new InlineFactoryListener(future, bannerAd);
                    // Banner loads offer only the size chosen in onInit.
                    InlineAdFactory factory2 = new InlineAdFactory(getContextReference().getForegroundActivity(), placementId, bannerSizes, factoryListener2);
                    factory2.setRequestMetaData(requestMetadata);
                    factory2.load(adListener);
                    break;

                default:
                    // Any other ad type completes the future at once with CONFIGURATION_ERROR.
                    future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Invalid ad type")));
                    break;
            }
        }
        return future;
    }

    /**
     * Holds the interstitial to show later; the interstitial field is not set by the constructor
     * and must be assigned before show runs.
     */
    public static final class CachedInterstitial implements CachedAd {
        public final Executor executor;
        public InterstitialAd interstitial;
        public final ContextReference contextReference;
        public final AdDisplay display;

        public CachedInterstitial(final Executor executor, final ContextReference contextReference, final AdDisplay display) {
            this.executor = executor;
            this.contextReference = contextReference;
            this.display = display;
        }

        private void showInterstitial(final Activity activity) {
            interstitial.show(activity);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // Needs a foreground activity: with one, the show call runs on the executor given at
            // construction; without one, NOT_READY is sent on the display stream.
            final Activity activity = this.contextReference.getForegroundActivity();
            if (activity != null) {
                executor.execute(() -> showInterstitial(activity));
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
            // The same display is returned in both cases so the caller can observe the outcome as
            // events.
            return display;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    public static final class InterstitialFactoryListener implements InterstitialAdFactory.InterstitialAdFactoryListener {
        public final SettableFuture<DisplayableFetchResult> future;
        public final CachedInterstitial cachedAd;

        public InterstitialFactoryListener(SettableFuture<DisplayableFetchResult> future, CachedInterstitial cachedAd) {
            this.future = future;
            this.cachedAd = cachedAd;
        }
    }

    public static class InterstitialAdListener2 implements InterstitialAd.InterstitialAdListener {
        public final AdDisplay display;
        public final boolean rewarded;

        public InterstitialAdListener2(AdDisplay display, boolean rewarded) {
            this.display = display;
            this.rewarded = rewarded;
        }
    }

    public static class InlineAdListener implements InlineAdView.InlineAdListener {
        public final BannerAd bannerAd;
        /**
         * Both streams are taken once from the banner's display at construction, so the listener
         * and the banner share them.
         */
        public final EventStream<Boolean> clickStream;
        public final EventStream<DisplayResult> displayStream;

        public InlineAdListener(BannerAd bannerAd) {
            this.bannerAd = bannerAd;
            this.clickStream = BannerAd.getDisplay(bannerAd).clickEventStream;
            this.displayStream = BannerAd.getDisplay(bannerAd).displayEventStream;
        }
    }

    public static class InlineFactoryListener implements InlineAdFactory.InlineAdFactoryListener {
        public final SettableFuture<DisplayableFetchResult> future;
        public final AdDisplay display;
        public final BannerAd bannerAd;

        public InlineFactoryListener(SettableFuture<DisplayableFetchResult> future, BannerAd bannerAd) {
            this.future = future;
            // Reads the display from the banner so the factory listener and the banner share one
            // AdDisplay.
            this.display = BannerAd.getDisplay(bannerAd);
            this.bannerAd = bannerAd;
        }
    }

    /**
     * Wraps a loaded inline view as both banner and cached ad; inlineView, adWidth and adHeight
     * are public fields filled after construction, and refreshable starts true.
     */
    public static class BannerAd implements BannerWrapper, CachedAd {
        public final AdDisplay display;
        public final AtomicBoolean refreshable = new AtomicBoolean(true);
        public InlineAdView inlineView;
        public int adWidth;
        public int adHeight;

        public BannerAd(AdDisplay display) {
            this.display = display;
        }

        public static AdDisplay getDisplay(BannerAd bannerAd) {
            return bannerAd.display;
        }

        @Override
        public boolean canRefresh() {
            return refreshable.get();
        }

        @Override
        public boolean destroyBanner(boolean isDestroyProcess) {
            // Requires inlineView to be set; the result is true regardless of the argument.
            inlineView.destroy();
            return true;
        }

        @Override
        public int getAdHeight() {
            return adHeight;
        }

        @Override
        public int getAdWidth() {
            return adWidth;
        }

        @Override
        public View getRealBannerView() {
            return inlineView;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener listener) {
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // Performs no display step itself; it returns the shared display, while the view is
            // reached through getRealBannerView.
            return display;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }
}
