/*
 * Connects the FairBid mediation layer to the AppLovin SDK for interstitial, rewarded and banner
 * ads. onInit checks the sdk_key and trims configuredAdTypes to the types that have placements.
 * onStart then builds the static sdk, which the fetch and show paths read. performNetworkFetch
 * picks a path for each ad type and returns a SettableFuture that AppLovin listener callbacks
 * later complete with either a CachedAd or a FetchFailure. Showing returns an AdDisplay, which the
 * same callbacks feed with display, click, reward and close events.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

public final class AppLovinAdapter extends NetworkAdapter {
    /**
     * Shared by every adapter instance and null until onStart runs. muteAdsOnStart checks it for
     * null, but the fetch and show paths dereference it directly, so they need onStart to have run
     * first.
     */
    public static AppLovinSdk sdk = null;
    /**
     * Starts with all three types and is pruned by onInit. getConfiguredAdTypeCapabilities hands
     * out this same set object, not a copy.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
    );

    /**
     * Null until the first setGdprConsent call, which computes it once from sdkVersion and reuses
     * it afterwards.
     */
    public AtomicBoolean gdprSupported;
    /**
     * Looked up through Utils by the AppLovinSdk class name and its VERSION field, with "0" passed
     * as the fallback. setGdprConsent parses the major number from it.
     */
    public static final String sdkVersion = Utils.getValueWithoutInlining(
            "com.applovin.sdk.AppLovinSdk", "VERSION", "0");

    /**
     * Holds one banner. The constructor queues creation of the AppLovinAdView on the UI executor.
     * fetch then loads into that view, and BannerListener completes the future and pushes the
     * banner view into display.
     */
    public class BannerAd implements CachedAd {
        public AdDisplay display;
        public SettableFuture<DisplayableFetchResult> future;
        public com.applovin.adview.AppLovinAdView adView;
        public BannerListener listener;

        /**
         * Only queues the view creation. adView stays null until that task runs, and stays null
         * for good if no activity is in the foreground.
         */
        public BannerAd(String instanceId) {
            uiThreadExecutorService.execute(() -> createAdView(instanceId));
        }

        private void createAdView(String instanceId) {
            final Activity activity = getContextReference().getForegroundActivity();
            if (activity != null) {
                AppLovinAdSize adSize;

                // Tablets get the LEADER size and other devices BANNER.
                // BannerWrapperImpl.getAdHeight picks its height with a similar tablet test.
                if (Utils.isTablet(getContextReference().getApp())) {
                    adSize = AppLovinAdSize.LEADER;
                } else {
                    adSize = AppLovinAdSize.BANNER;
                }

                // An empty id builds the view without a zone. performNetworkFetch rejects empty
                // ids before creating a BannerAd, so that path never reaches this branch.
                if (TextUtils.isEmpty(instanceId)) {
                    adView = new com.applovin.adview.AppLovinAdView(sdk, adSize, activity);
                } else {
                    adView = new com.applovin.adview.AppLovinAdView(sdk, adSize, instanceId, activity);
                }
            } else {
                Logger.debug("No activity for requesting an AppLovin Ad");
            }
        }

        /**
         * Builds a fresh AdDisplay for each fetch and stores the future so BannerListener can
         * complete it. Loading goes through the same UI executor as the constructor's task, and
         * loadAd depends on that task having already set adView.
         */
        public void fetch(SettableFuture<DisplayableFetchResult> future) {
            this.future = future;
            this.display = AdDisplay.newBuilder().build();
            uiThreadExecutorService.execute(() -> loadAd(future));
        }

        private void loadAd(SettableFuture<DisplayableFetchResult> future) {
            // One BannerListener serves the load, click and display callbacks and keeps this
            // holder to reach its future. Without a view no callback could ever arrive, so the
            // else branch has to fail the future itself.
            if (adView != null) {
                listener = new BannerListener(this, adView, display);
                adView.setAdLoadListener(listener);
                adView.setAdClickListener(listener);
                adView.setAdDisplayListener(listener);
                adView.loadNextAd();
            } else {
                // Note: The adView is null when there was no foreground activity.
                future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            }
        }

        @Override
        public boolean isAvailable() {
            // Nothing is checked here. Once the fetch succeeds, the banner's DisplayResult is
            // already in the display stream.
            return true;
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            // The DisplayResult carrying the banner view was sent when the ad arrived, so show
            // only hands back that same AdDisplay.
            return display;
        }
    }

    /**
     * Routes one banner view's callbacks. Load results go to both the owner's future and the
     * display stream, and clicks go to the click stream.
     */
    public class BannerListener implements AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener {
        public final AppLovinAdView adView;
        public final AdDisplay display;
        public final BannerAd owner;

        public BannerListener(BannerAd owner, AppLovinAdView adView, AdDisplay display) {
            this.owner = owner;
            this.adView = adView;
            this.display = display;
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            // Completes the fetch with the holder itself. It then queues the wrapped view as the
            // display result that show later returns.
            owner.future.set(new DisplayableFetchResult(owner));
            DisplayResult displayResult = new DisplayResult(new BannerWrapperImpl(adView));
            display.displayEventStream.sendEvent(displayResult);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // A failure reaches both channels: the fetch future gets a FetchFailure and the
            // display stream a REQUEST_ERROR. Both use toRequestFailure's mapping; for example,
            // code -103 yields NETWORK_ERROR in each.
            owner.future.set(new DisplayableFetchResult(new FetchFailure(toRequestFailure(AppLovinAdapter.this, errorCode), "Banner failed to load")));
            DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, toRequestFailure(AppLovinAdapter.this, errorCode).toString(), toRequestFailure(AppLovinAdapter.this, errorCode)));
            display.displayEventStream.sendEvent(displayResult);
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            display.clickEventStream.sendEvent(true);
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {

        }

        @Override
        public void adHidden(AppLovinAd ad) {

        }
    }

    /**
     * Adapts an AppLovinAdView to the mediation BannerWrapper. Width is left to wrap content, and
     * height is fixed by device type.
     */
    public static class BannerWrapperImpl implements BannerWrapper {
        public com.applovin.adview.AppLovinAdView adView;

        public BannerWrapperImpl(com.applovin.adview.AppLovinAdView adView) {
            this.adView = adView;
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {

        }

        @Override
        public int getAdWidth() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getAdHeight() {
            boolean isTablet = AppLovinSdkUtils.isTablet(adView.getContext());
            // Height is 90 dp on tablets and 50 dp otherwise, converted to pixels for the view's
            // context. For example, a phone at a density of 2.0 gets 100 px.
            int heightPx = AppLovinSdkUtils.dpToPx(adView.getContext(), isTablet ? 90 : 50);

            return heightPx;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public View getRealBannerView() {
            return adView;
        }

        @Override
        public boolean destroyBanner(final boolean destroy) {
            // Destroys the view once and clears the field, so a second call does nothing. The
            // return value simply echoes the argument.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            return destroy;
        }
    }

    /**
     * Holds one rewarded ad. A single listener handles this holder's load, display, click, reward
     * and playback callbacks, and one AdDisplay is shared by every show of the holder.
     */
    public class RewardedAd implements CachedAd {
        public final RewardedListener2 listener = new RewardedListener2(this);
        public final AdDisplay display = AdDisplay.newBuilder().build();
        public com.applovin.adview.AppLovinIncentivizedInterstitial ad;
        public SettableFuture<DisplayableFetchResult> future;

        @Override
        public boolean isAvailable() {
            // Needs ad, which performNetworkFetch assigns right after construction.
            return ad.isAdReadyToDisplay();
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            // Shows with the app context, passing the same listener for all four callback kinds.
            // When the ad is not ready, NOT_READY goes to the display stream and the same
            // AdDisplay is still returned.
            if (ad.isAdReadyToDisplay()) {
                ad.show(getContextReference().getApp(), listener, listener, listener, listener);
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Ad is not ready");
            }
            return display;
        }
    }

    /**
     * Turns rewarded-ad callbacks into mediation events. A reward is granted only when both server
     * verification and the end of playback were seen before the ad closes.
     */
    public static class RewardedListener2 implements AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {
        public final RewardedAd owner;
        /**
         * The two flags are set by separate callbacks and read together in adHidden.
         */
        public boolean videoEnded = false;
        public boolean rewardVerified = false;

        public RewardedListener2(RewardedAd owner) {
            this.owner = owner;
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
            // A rejection reports false straight away, independent of the two flags.
            owner.display.rewardListener.set(false);
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

        }

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
            // Only records the verification; the reward decision waits for adHidden.
            rewardVerified = true;
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            owner.future.set(new DisplayableFetchResult(owner));
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // Every load error is reported as NO_FILL, unlike banners, which map the error code
            // through toRequestFailure.
            owner.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            owner.display.clickEventStream.sendEvent(true);
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            String zoneId = ad.getZoneId();

            // Logs only when AppLovin reports a non-empty zone id for the shown ad.
            if (!TextUtils.isEmpty(zoneId)) {
                Logger.debug("Showing Applovin rewarded video with custom placement ID: " + zoneId);
            }

            owner.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            // The reward is true only if both flags are set. For example, an ad that was verified
            // but closed before playback ended gives false.
            owner.display.rewardListener.set(rewardVerified && videoEnded);
            // reset the flags back for reuse
            rewardVerified = false;
            videoEnded = false;
            owner.display.closeListener.set(true);
        }

        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
            // Marks playback as ended regardless of the reported percentage or the full-watch
            // flag.
            videoEnded = true;
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

        }
    }

    /**
     * Wraps an interstitial that has already loaded. Each show builds a new dialog and a new
     * AdDisplay, so repeated shows get separate event streams.
     */
    public class InterstitialAd2 implements CachedAd {
        public InterstitialAd2(AppLovinAd ad) {
            this.ad = ad;
        }

        public final AppLovinAd ad;

        @Override
        public AdDisplay show(MediationRequest request) {
            AdDisplay display = AdDisplay.newBuilder().build();
            InterstitialListener listener = new InterstitialListener(display);

            com.applovin.adview.AppLovinInterstitialAdDialog appLovinInterstitialAdDialog = AppLovinInterstitialAd.create(sdk, getContextReference().getApp());
            appLovinInterstitialAdDialog.setAdClickListener(listener);
            appLovinInterstitialAdDialog.setAdDisplayListener(listener);
            appLovinInterstitialAdDialog.showAndRender(ad);

            return display;
        }

        @Override
        public boolean isAvailable() {
            // Always true, because this holder is only created from a successful load callback.
            return true;
        }
    }

    /**
     * Feeds one AdDisplay from dialog callbacks: display success, clicks and close.
     */
    public static class InterstitialListener implements AppLovinAdDisplayListener, AppLovinAdClickListener {
        public final AdDisplay display;

        public InterstitialListener(AdDisplay display) {
            this.display = display;
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            String zoneId = ad.getZoneId();

            if (!TextUtils.isEmpty(zoneId)) {
                Logger.debug("Showing Applovin interstitial with custom placement ID: " + zoneId);
            }

            display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            display.closeListener.set(true);
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            display.clickEventStream.sendEvent(true);
        }
    }

    /**
     * Handles interstitial loads. Success wraps the AppLovinAd in InterstitialAd2, and any error
     * becomes NO_FILL.
     */
    public class AdLoadListener implements AppLovinAdLoadListener {
        public final SettableFuture<DisplayableFetchResult> future;

        public AdLoadListener(SettableFuture<DisplayableFetchResult> future) {
            this.future = future;
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            CachedAd interstitialAd = new InterstitialAd2(ad);
            DisplayableFetchResult displayableFetchResult = new DisplayableFetchResult(interstitialAd);
            future.set(displayableFetchResult);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }
    }

    @Override
    public List<String> getActivities() {
        final String AD_ACTIVITY_VIDEO = "com.applovin.adview.AppLovinInterstitialActivity";

        return Collections.singletonList(AD_ACTIVITY_VIDEO);
    }

    @Override
    public boolean isOnBoard() {
        // Detects the SDK by looking up its class by name.
        return Utils.classExists("com.applovin.sdk.AppLovinSdk");
    }

    @Override
    public String getMarketingVersion() {
        return sdkVersion;
    }

    // Maps an AppLovin error code to a request failure.
    public static RequestFailure toRequestFailure(AppLovinAdapter adapter, int errorCode) {
        // Only the listed codes are mapped. For example, -300 and 204 both give NO_FILL, and -6
        // gives CONFIGURATION_ERROR. An unlisted code such as -1 falls through to UNKNOWN.
        switch (errorCode) {
            case -103: {
                return RequestFailure.NETWORK_ERROR;
            }
            case -300:
            case 204: {
                return RequestFailure.NO_FILL;
            }
            case -6:
                return RequestFailure.CONFIGURATION_ERROR;
            case -500:
            case -400:
            case -102: {
                return RequestFailure.REMOTE_ERROR;
            }
            default: {
                return RequestFailure.UNKNOWN;
            }
        }
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_applovin;
    }

    @Override
    public List<String> getCredentialsInfo() {
        // Reports the configured sdk_key as a single labelled line.
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public Network getNetwork() {
        return Network.APPLOVIN;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
        // Before onStart the static sdk is null, so the call is ignored.
        if (sdk != null) {
            sdk.getSettings().setMuted(mute);
        }
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_zone_id;
    }

    @Override
    public List<String> getPermissions() {
        String[] perms = {"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET"};
        return Arrays.asList(perms);
    }

    @Override
    public void onInit() throws ConfigurationError {
        // A missing or empty sdk_key stops initialisation before any placement check.
        if (TextUtils.isEmpty(getConfiguration().getValue("sdk_key"))) {
            throw new ConfigurationError("Applovin applovinSdk key is missing. Applovin applovinSdk will not start.");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();

        // Fails only when the combined check over the three types reports no placement. Otherwise
        // each type without its own placement is removed below, so it is not reported as
        // configured.
        if (!placementIds.hasPlacementFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)) {
            throw new ConfigurationError("No placements for Applovin");
        }

        if (!placementIds.hasPlacementFor(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.remove(Constants.AdType.INTERSTITIAL);
        }
        if (!placementIds.hasPlacementFor(Constants.AdType.REWARDED)) {
            configuredAdTypes.remove(Constants.AdType.REWARDED);
        }
        if (!placementIds.hasPlacementFor(Constants.AdType.BANNER)) {
            configuredAdTypes.remove(Constants.AdType.BANNER);
        }
    }

    @Override
    public void onStart() {
        // Verbose SDK logging follows whether this library's Logger is enabled.
        final AppLovinSdkSettings settings = new AppLovinSdkSettings();
        settings.setVerboseLogging(Logger.isEnabled());

        // Overwrites the static sdk, so every adapter instance uses whatever getInstance returned
        // on the latest onStart. The plugin and mediation tags are set before initialisation
        // starts.
        sdk = AppLovinSdk.getInstance(getConfiguration().getValue("sdk_key"), settings, getContextReference().getApp());
        sdk.setPluginVersion("HeyZapBanner-1.0");
        sdk.setMediationProvider("heyzap");
        sdk.initializeSdk();
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // The returned future is either set here for bad input or completed later by an AppLovin
        // callback.
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        String instanceId = fetchOptions.getNetworkInstanceId();
        // An empty instance id fails immediately with CONFIGURATION_ERROR, so no type-specific
        // path ever receives one.
        if (TextUtils.isEmpty(instanceId)) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
        } else {
            switch (fetchOptions.getAdType()) {
                case REWARDED: {
                    // The holder gets its future and ad before preload, because the listener's
                    // callbacks read both through the holder.
                    RewardedAd rewardedAd = new RewardedAd();
                    rewardedAd.future = future;
                    rewardedAd.ad = com.applovin.adview.AppLovinIncentivizedInterstitial.create(instanceId, sdk);
                    rewardedAd.ad.preload(rewardedAd.listener);
                    break;
                }
                case INTERSTITIAL: {
                    // Interstitials need no holder until the load succeeds; AdLoadListener creates
                    // the InterstitialAd2 at that point.
                    sdk.getAdService().loadNextAdForZoneId(instanceId, new AdLoadListener(future));
                    break;
                }
                case BANNER: {
                    // BannerAd queues the view creation in its constructor, and fetch queues the
                    // load behind it.
                    BannerAd bannerAd = new BannerAd(instanceId);
                    bannerAd.fetch(future);
                    break;
                }
                default:
                    // Any other ad type fails as INTERNAL.
                    future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
                    break;
            }
        }
        return future;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Builds a new full set on each call, independent of what onInit pruned.
        return EnumSet.of(
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.REWARDED,
                Constants.AdType.BANNER
        );
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    /**
     * Passes the consent to AppLovin when its SDK major version is 8 or newer.
     *
     * @param gdprConsent 1 for consent, 0 for no consent
     */
    @Override
    public void setGdprConsent(final int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "AppLovin applovinSdk v%s called with gdprConsent = %s", sdkVersion, gdprConsent));

        // Computed on the first call only. sdkVersion must match SEMVER_PATTERN with a major
        // number of 8 or more: "9.4.2" gives major 9 and true, "7.8.6" gives false, and a
        // non-matching string leaves it false.
        if (gdprSupported == null) {
            gdprSupported = new AtomicBoolean(false);

            Matcher m = Utils.SEMVER_PATTERN.matcher(sdkVersion);
            if (m.matches()) {
                final int major = Integer.parseInt(m.group(1));
                gdprSupported.set(major >= 8);
            }
        }

        if (gdprSupported.get()) {
            final Context context = getContextReference().getApp();
            if (context != null) {
                // Only 1 and 0 reach AppLovin. Any other value, such as -1, is logged above and
                // otherwise ignored.
                switch (gdprConsent) {
                    case 1:
                        AppLovinPrivacySettings.setHasUserConsent(true, context);
                        break;
                    case 0:
                        AppLovinPrivacySettings.setHasUserConsent(false, context);
                        break;
                }
            } else {
                Logger.warn("There was no `context`, not calling AppLovin for gdpr consent = " + gdprConsent);
            }
        } else {
            Logger.warn(String.format(Locale.ENGLISH, "This version of AppLovin applovinSdk - v%s - is not supporting GDPR yet.\n" +
                    "Please update to 8.+", sdkVersion));
        }
    }
}
