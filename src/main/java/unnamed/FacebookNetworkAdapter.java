/*
 * Adapts the Facebook Audience Network SDK to the FairBid mediation adapter contract. The on-board
 * check needs the SDK classes on the class path and clear-text traffic allowed to the loopback
 * address. onInit fills configuredAdTypes from the configured placements, and onStart initializes
 * the SDK. performNetworkFetch returns a SettableFuture at once. It fails that future right away
 * on bad input; otherwise it starts a banner load on the calling thread, or an interstitial or
 * rewarded load on the UI-thread executor, with a listener that holds the future. toRequestFailure
 * turns SDK error codes into FairBid failure categories.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class FacebookNetworkAdapter extends ProgrammaticNetworkAdapter {

    /**
     * Looks up VERSION_NAME in the SDK's BuildConfig class by name, passing "0" as the third
     * argument; getMarketingVersion returns this value.
     */
    public static final String SDK_VERSION = Utils.getValueWithoutInlining(
            "com.facebook.ads.BuildConfig",
            "VERSION_NAME",
            "0"
    );

    /**
     * Starts empty and only onInit adds to it; getConfiguredAdTypeCapabilities hands out this same
     * set instance.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Last reason found by getAdapterDisabledReason; isOnBoard also sets it as a side effect.
     */
    public IntegrationStatus disabledReason;

    /**
     * Null means the rewarded class check has not run yet; after the first
     * getAllAdTypeCapabilities call it holds that result.
     */
    public Boolean rewardedSupported = null;

    @Override
    public boolean isOnBoard() {
        // Runs the full check, stores its result in disabledReason, and reports on board only when
        // no reason was found.
        return (disabledReason = getAdapterDisabledReason()) == null;
    }

    @Override
    public IntegrationStatus getAdapterDisabledReason() {
        // Both checks always run; if both fail, the clear-text reason is the one kept because it
        // is assigned last.
        if (!Utils.classExists("com.facebook.ads.InterstitialAd")) {
            Logger.error(getCanonicalName()
                    + " not 'on board': class com.facebook.ads.InterstitialAd not found in the class path. Make sure you've declared the facebook dependency.");
            disabledReason = IntegrationStatus.SDK_NOT_INTEGRATED;
        }
        // Asks FairBidHttpUtils whether clear-text traffic is permitted for the loopback address;
        // a false answer marks the adapter disabled.
        if (!FairBidHttpUtils.isCleartextPermitted("127.0.0.1")) {
            Logger.error(getCanonicalName()
                    + " not 'on board'.\nFacebook performs very poorly when 'clearTextTrafficPermitted' is not enabled.\nDeeming Facebook not 'on board' to prevent overall poor performance in this integration.\nRead our documentation for more information: \nhttps://fyber-mediation.fyber.com/docs/facebook-audience-network");
            disabledReason = IntegrationStatus.CLEAR_TEXT_PERMITTED_IS_FALSE;
        }
        return disabledReason;
    }

    @Override
    public boolean hasTestMode() {
        return true;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET"
        );
    }

    @Override
    public List<String> getActivities() {
        // Prefers AudienceNetworkActivity when that class exists and otherwise falls back to
        // InterstitialAdActivity without checking for it.
        if (Utils.classExists("com.facebook.ads.AudienceNetworkActivity")) {
            return Collections.singletonList("com.facebook.ads.AudienceNetworkActivity");
        }
        return Collections.singletonList("com.facebook.ads.InterstitialAdActivity");
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public Network getNetwork() {
        return Network.FACEBOOK;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_facebook;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // The class lookup runs once, and the stored Boolean then decides whether REWARDED is
        // included.
        if (rewardedSupported == null) {
            rewardedSupported = Utils.classExists("com.facebook.ads.RewardedVideoAd");
        }

        if (rewardedSupported) {
            return EnumSet.of(
                    Constants.AdType.INTERSTITIAL,
                    Constants.AdType.BANNER,
                    Constants.AdType.REWARDED
            );
        } else {
            return EnumSet.of(
                    Constants.AdType.INTERSTITIAL,
                    Constants.AdType.BANNER
            );
        }
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public String getMarketingVersion() {
        return SDK_VERSION;
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        // Unlike getAllAdTypeCapabilities, this set always includes REWARDED, with no class check.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel model) {
        String placementId = model.getPlacementId();
        // A null or empty placement id gives null; otherwise the bidder token is fetched from the
        // app context. For "123_456" the app part is "123". An id with no underscore, or one
        // starting with "_", gives an empty app part because indexOf must be above zero.
        if (!TextUtils.isEmpty(placementId)) {
            String bidderToken = BidderTokenProvider.getBidderToken(getContextReference().getApp());
            // The part of the placement id before the first underscore identifies the app
            return new ProgrammaticSessionInfo(!TextUtils.isEmpty(placementId) && placementId.indexOf('_') > 0
                    ? placementId.split("_")[0] : "", bidderToken);
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onInit() throws NetworkAdapter.ConfigurationError {
        PlacementIds placementIds = getConfiguration()
                .getPlacementIds();

        // Configuration fails when hasPlacementsFor, asked about all three types together, returns
        // false; each type that has placements is then added to configuredAdTypes on its own.
        if (!placementIds.hasPlacementsFor(Constants.AdType.REWARDED,
                Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)) {
            throw new NetworkAdapter.ConfigurationError("No placements for Facebook");
        }

        if (placementIds.hasPlacementsFor(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasPlacementsFor(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        if (placementIds.hasPlacementsFor(Constants.AdType.BANNER)) {
            configuredAdTypes.add(Constants.AdType.BANNER);
        }
    }

    @Override
    public void onStart() {
        AudienceNetworkAds.initialize(getContextReference().getApp());
    }

    @Override
    public void muteAdsOnStart(boolean shouldMuteAds) {
    }

    @Override
    public void setGdprConsent(int consent) {
    }

    @Override
    public Pair<String, Boolean> getTestModeState() {
        // Before initialization the state is (null, false) and shared preferences are not read.
        // After it, the value under "deviceIdHash" in the "FBAdPrefs" preferences is paired with
        // the SDK's test-mode flag; that value is null when nothing is stored.
        if (isInitialized()) {
            Context applicationContext = getContextReference().getApp();
            String deviceIdHash = applicationContext
                    .getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                    .getString("deviceIdHash", null);
            boolean isTestModeEnabled = AdSettings.isTestMode(applicationContext);

            return new Pair<>(deviceIdHash, isTestModeEnabled);
        }

        return new Pair<>(null, false);
    }

    @Override
    public void setTestMode(boolean shouldEnable) {
        // Enabling adds this device's stored hash as a test device, and that hash is null if none
        // is stored; disabling clears every test device, not just this one.
        if (shouldEnable) {
            Context applicationContext = getContextReference().getApp();
            String deviceIdHash = applicationContext
                    .getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                    .getString("deviceIdHash", null);
            AdSettings.addTestDevice(deviceIdHash);
        } else {
            AdSettings.clearTestDevices();
        }
    }

    @Override
    public boolean areCredentialsAvailable() {
        return true;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        // The future goes back to the caller before any load finishes, and this method sets it
        // only on the early-exit and unknown-type paths.
        SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        Constants.AdType adType = fetchOptions.getAdType();
        String placementId = fetchOptions.getNetworkInstanceId();

        // A null or empty network instance id fails with CONFIGURATION_ERROR before any context or
        // SDK call.
        if (TextUtils.isEmpty(placementId)) {
            fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")
            ));
            return fetchResult;
        }

        Context applicationContext = getContextReference().getApp();

        if (applicationContext == null) {
            fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")
            ));
            return fetchResult;
        }

        switch (adType) {
            case BANNER:
                AdSize attr;

                // Tablets get the height-90 banner size and other devices the height-50 one.
                if (com.fyber.fairbid.internal.Utils.isTablet(applicationContext)) {
                    attr = AdSize.BANNER_HEIGHT_90;
                } else {
                    attr = AdSize.BANNER_HEIGHT_50;
                }

                // Unlike the other two types, the banner load starts on the calling thread; its
                // listener receives both the cached wrapper and the future.
                AdView bannerAdView = new AdView(applicationContext, placementId, attr);
                FacebookCachedBannerAd cachedFacebookBannerAd = new FacebookCachedBannerAd(bannerAdView, null, 2);
                Logger.debug("FacebookCachedBannerAd - load() called");
                FacebookBannerAdListener bannerListener = new FacebookBannerAdListener(cachedFacebookBannerAd, fetchResult);
                AdView.AdViewLoadConfigBuilder bannerConfigBuilder = cachedFacebookBannerAd.bannerAd.buildLoadAdConfig().withAdListener(bannerListener);
                cachedFacebookBannerAd.bannerAd.loadAd(bannerConfigBuilder.build());
                break;
            case INTERSTITIAL:
                InterstitialAd interstitialAd = new InterstitialAd(applicationContext, placementId);
                CachedFacebookInterstitial cachedFacebookInterstitial = new CachedFacebookInterstitial(interstitialAd, null, 2);

                // Interstitial and rewarded loads are submitted to the UI-thread executor, so the
                // listener setup and the load happen later on that thread.
                uiThreadExecutorService.submit(new Runnable() {
                    public void run() {
                        loadInterstitialAd(fetchOptions, cachedFacebookInterstitial, fetchResult);
                    }
                });
                break;
            case REWARDED:
                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(applicationContext, placementId);
                FacebookCachedRewardedVideoAd cachedFacebookRewardedVideo = new FacebookCachedRewardedVideoAd(rewardedVideoAd, null, 2);

                uiThreadExecutorService.submit(new Runnable() {
                    public void run() {
                        loadRewardedAd(fetchOptions, cachedFacebookRewardedVideo, fetchResult);
                    }
                });
                break;
            // Any ad type other than the three handled fails with UNKNOWN, and the message names
            // the type.
            default:
                fetchResult.set(new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - " + adType)
                ));
        }
        return fetchResult;
    }

    private void loadRewardedAd(FetchOptions fetchOptions, FacebookCachedRewardedVideoAd cachedFacebookRewardedVideo, SettableFuture<DisplayableFetchResult> fetchResult) {
        // With a programmatic ad, the load carries its bid markup and is set to fail when caching
        // fails; otherwise the load has no bid.
        if (fetchOptions.getPMNAd() != null) {
            PMNAd pmnAd = fetchOptions.getPMNAd();
            Logger.debug("FacebookCachedRewardedVideoAd - loadPmn() called. PMN = " + pmnAd);
            FacebookRewardedVideoListener listener = new FacebookRewardedVideoListener(cachedFacebookRewardedVideo, fetchResult);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = cachedFacebookRewardedVideo.ad.buildLoadAdConfig().withAdListener(listener);
            builder.withFailOnCacheFailureEnabled(true).withBid(pmnAd.getMarkup());
            cachedFacebookRewardedVideo.ad.loadAd(builder.build());
        } else {
            Logger.debug("FacebookCachedRewardedVideoAd - load() called");
            FacebookRewardedVideoListener listener = new FacebookRewardedVideoListener(cachedFacebookRewardedVideo, fetchResult);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = cachedFacebookRewardedVideo.ad.buildLoadAdConfig().withAdListener(listener);
            cachedFacebookRewardedVideo.ad.loadAd(builder.build());
        }
    }

    private void loadInterstitialAd(FetchOptions fetchOptions, CachedFacebookInterstitial cachedFacebookInterstitial, SettableFuture<DisplayableFetchResult> fetchResult) {
        // With a programmatic ad, the load carries its bid markup and uses CacheFlag.ALL;
        // otherwise the load has no bid and sets no cache flags.
        if (fetchOptions.getPMNAd() != null) {
            PMNAd pmnAd = fetchOptions.getPMNAd();
            Logger.debug("FacebookCachedInterstitialAd - loadPmn() called. PMN = " + pmnAd);
            FacebookInterstitialListener listener = new FacebookInterstitialListener(cachedFacebookInterstitial, fetchResult);
            InterstitialAd.InterstitialAdLoadConfigBuilder builder = cachedFacebookInterstitial.interstitialAd.buildLoadAdConfig().withAdListener(listener);
            builder.withCacheFlags(CacheFlag.ALL).withBid(pmnAd.getMarkup());
            cachedFacebookInterstitial.interstitialAd.loadAd(builder.build());
        } else {
            Logger.debug("FacebookCachedInterstitialAd - load() called");
            FacebookInterstitialListener listener = new FacebookInterstitialListener(cachedFacebookInterstitial, fetchResult);
            InterstitialAd.InterstitialAdLoadConfigBuilder builder = cachedFacebookInterstitial.interstitialAd.buildLoadAdConfig().withAdListener(listener);
            cachedFacebookInterstitial.interstitialAd.loadAd(builder.build());
        }
    }

    /**
     * Maps SDK error codes to request failures: 2000 gives REMOTE_ERROR and 2001 gives INTERNAL,
     * both tested before the switch. 1000 gives NETWORK_ERROR, 1001 and 1002 give NO_FILL, and any
     * other code gives UNKNOWN. For example, 1002 passes both inequality tests and reaches the
     * switch.
     */
    public static RequestFailure toRequestFailure(AdError adError) {
        int errorCode = adError.getErrorCode();

        if (errorCode != 2000) {
            if (errorCode != 2001) {
                switch (errorCode) {
                    case 1000:
                        return RequestFailure.NETWORK_ERROR;
                    case 1001:
                    case 1002:
                        return RequestFailure.NO_FILL;
                    default:
                        return RequestFailure.UNKNOWN;
                }
            }
            return RequestFailure.INTERNAL;
        }
        return RequestFailure.REMOTE_ERROR;
    }
}
