/*
 * Connects the IronSource demand-only SDK to the FairBid adapter framework for interstitial and
 * rewarded ads. onInit checks the app key and records which ad types have placements. onStart
 * initialises the SDK on the UI thread against the foreground activity and registers one listener
 * per ad type. performNetworkFetch creates an ad object per instance id, stores it in a map and
 * returns that ad's future. The listeners later look the ad up by instance id to complete the
 * future or push display events, so an ad must be in its map before the SDK reports on its id.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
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
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.sdk.utils.SDKUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceAdapter extends NetworkAdapter {

    /**
     * Null until the first setGdprConsent call, then caches whether the SDK offers
     * setConsent(boolean).
     */
    public AtomicBoolean gdprSupported;

    /**
     * Filled by onInit from the configured placements and returned as the configured capabilities.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Both maps are keyed by instance id and are where the listener callbacks find the ad, its
     * future and its current display.
     */
    public Map<String, InterstitialAd2> interstitialAds = new HashMap<String, InterstitialAd2>();
    public Map<String, RewardedAd> rewardedAds = new HashMap<String, RewardedAd>();

    public IronSourceAdapter() {
    }

    @Override
    public String getMarketingVersion() {
        return SDKUtils.getSDKVersion();
    }

    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.ironsource.mediationsdk.IronSource");
    }

    @Override
    public Network getNetwork() {
        return Network.IRONSOURCE;
    }

    @Override
    public void onInit() throws ConfigurationError {
        String appId = getConfiguration().getValue("app_id");

        if (TextUtils.isEmpty(appId)) {
            throw new ConfigurationError("No App Key for Iron Source");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();
        // After this check, each ad type with a placement is added on its own, so
        // configuredAdTypes may hold one type or both.
        if (!placementIds.hasPlacementFor(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No placements for IronSource");
        } else {
            if (placementIds.hasPlacementFor(Constants.AdType.INTERSTITIAL))
                configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
            if (placementIds.hasPlacementFor(Constants.AdType.REWARDED))
                configuredAdTypes.add(Constants.AdType.REWARDED);
        }
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public void onStart() {
        // Runs on the UI thread because the SDK calls take the foreground activity. With no such
        // activity, adapterStarted is set false and nothing is initialised.
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Activity activity = getContextReference().getForegroundActivity();

                if (activity == null) {
                    adapterStarted.set(false);
                } else {
                    String appId = getConfiguration().getValue("app_id");

                    // The SDK is resumed for the activity before both ad units are initialised
                    // with the configured app key.
                    IronSource.onResume((activity));
                    IronSource.setMediationType("heyzap");

                    IronSource.initISDemandOnly(activity, appId, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

                    // One listener per ad type serves every instance id, finding the ad through
                    // the maps.
                    IronSource.setISDemandOnlyInterstitialListener(new InterstitialListener());

                    IronSource.setISDemandOnlyRewardedVideoListener(new RewardedListener2());

                    // Marked started only after both listeners are in place.
                    adapterStarted.set(true);
                }
            }
        });
    }

    @Override
    public void muteAdsOnStart(boolean muted) {

    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App Key: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Credentials count as present unless the app_id entry is empty.
        return !isConfigEmpty("app_id");
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {

        String instanceId = fetchOptions.getNetworkInstanceId();

        // Without an instance id nothing can be loaded, so an already completed failure future is
        // returned at once.
        if (TextUtils.isEmpty(instanceId)) {
            SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No instance found.")));
            return future;
        }

        switch (fetchOptions.getAdType()) {
            case INTERSTITIAL: {
                InterstitialAd2 ad = new InterstitialAd2(instanceId);

                // Stored before loading so the listener can find ad.fetchResult by instance id.
                interstitialAds.put(instanceId, ad);

                // If the SDK already holds a ready interstitial, the future is completed now.
                // Otherwise onInterstitialAdReady or onInterstitialAdLoadFailed completes it
                // later.
                if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                    ad.fetchResult.set(new DisplayableFetchResult(ad));
                } else {
                    IronSource.loadISDemandOnlyInterstitial(ad.instanceId);
                }

                return ad.fetchResult;
            }
            case REWARDED: {
                // An ad already tracked and still available is reused by returning a new,
                // completed future around the existing object. Otherwise a fresh ad replaces the
                // map entry before loading, so the load callbacks complete the new object's
                // future.
                if (rewardedAds.containsKey(instanceId) && IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                    SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
                    future.set(new DisplayableFetchResult(rewardedAds.get(instanceId)));
                    return future;
                }

                RewardedAd ad = new RewardedAd(instanceId);

                rewardedAds.put(instanceId, ad);

                IronSource.loadISDemandOnlyRewardedVideo(instanceId);

                return ad.fetchResult;
            }
            default: {
                // Any ad type other than interstitial or rewarded gets an immediate INTERNAL
                // failure.
                SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
                future.set(new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
                return future;
            }
        }
    }

    /**
     * Each callback expects its instance id to be in interstitialAds, which performNetworkFetch
     * ensures before loading.
     */
    public class InterstitialListener implements ISDemandOnlyInterstitialListener {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            InterstitialAd2 ad = interstitialAds.get(instanceId);
            ad.fetchResult.set(new DisplayableFetchResult(ad));
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            interstitialAds.get(instanceId).fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.INTERNAL, ironSourceError.getErrorMessage())));
        }

        /**
         * An opened ad counts as shown and as an impression, sent in that order to the ad's
         * current display.
         */
        @Override
        public void onInterstitialAdOpened(String instanceId) {
            AdDisplay display = interstitialAds.get(instanceId).display;

            display.displayEventStream.sendEvent(DisplayResult.SHOWN);
            display.displayEventStream.sendEvent(DisplayResult.IMPRESSION_RECORDED);
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            interstitialAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.FINISHED);
        }

        /**
         * A show failure is reported as NOT_READY on the current display.
         */
        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            interstitialAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            interstitialAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.CLICK_RECORDED);
        }
    }

    /**
     * Each callback expects its instance id to be in rewardedAds, which performNetworkFetch
     * ensures before loading.
     */
    public class RewardedListener2 implements ISDemandOnlyRewardedVideoListener {

        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            RewardedAd ad = rewardedAds.get(instanceId);
            ad.fetchResult.set(new DisplayableFetchResult(ad));
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            AdDisplay display = rewardedAds.get(instanceId).display;

            display.displayEventStream.sendEvent(DisplayResult.SHOWN);
            display.displayEventStream.sendEvent(DisplayResult.IMPRESSION_RECORDED);
        }

        /**
         * Granting the reward marks the ad and finishes its display, so the close that follows
         * sends nothing more.
         */
        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            rewardedAds.get(instanceId).rewardGranted = true;
            rewardedAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.FINISHED);
        }

        /**
         * A close with no reward granted reports NOT_FINISHED.
         */
        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            if (!rewardedAds.get(instanceId).rewardGranted) {
                rewardedAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.NOT_FINISHED);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            rewardedAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            rewardedAds.get(instanceId).display.displayEventStream.sendEvent(DisplayResult.CLICK_RECORDED);
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            rewardedAds.get(instanceId).fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.INTERNAL, ironSourceError.getErrorMessage())));
        }
    }

    /**
     * Shared state of one ad: its instance id, the future the fetch returns, and the display that
     * the listener callbacks feed.
     */
    public abstract class IronSourceAd implements CachedAd {
        public final String instanceId;

        public SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        /**
         * Replaced on each show call, so callbacks reach the display of the latest show.
         */
        public AdDisplay display = AdDisplay.newBuilder().build();

        public IronSourceAd(String instanceId) {
            this.instanceId = instanceId;
        }
    }

    public class InterstitialAd2 extends IronSourceAd {
        public InterstitialAd2(String instanceId) {
            super(instanceId);
        }

        @Override
        public boolean isAvailable() {
            return IronSource.isISDemandOnlyInterstitialReady(instanceId);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // A fresh display per show keeps events of an earlier show off this one. When the SDK
            // is not ready, NOT_READY is sent at once and nothing is shown.
            display = AdDisplay.newBuilder().build();

            if (!IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                IronSource.showISDemandOnlyInterstitial(instanceId);
            }

            return display;
        }
    }

    public class RewardedAd extends IronSourceAd {

        public boolean rewardGranted = false;

        public RewardedAd(String instanceId) {
            super(instanceId);
        }

        @Override
        public boolean isAvailable() {
            return IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            display = AdDisplay.newBuilder().build();

            if (!IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                // The tracked ad's fetch future is swapped for an uncompleted one, so a later load
                // callback for this instance sets the new future.
                if (rewardedAds.containsKey(instanceId))
                    rewardedAds.get(instanceId).fetchResult = SettableFuture.create();

                IronSource.showISDemandOnlyRewardedVideo(instanceId);
            }

            return display;
        }
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Both types the adapter can serve, whatever onInit found configured.
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.ironsource.sdk.controller.ControllerActivity",
                "com.ironsource.sdk.controller.InterstitialActivity",
                "com.ironsource.sdk.controller.OpenUrlActivity"
        );
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_ironsource;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_instance_id;
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "IronSource SDK v%s called with gdprConsent = %s", SDKUtils.getSDKVersion(), gdprConsent));

        // lazy load
        if (gdprSupported == null) {
            gdprSupported = new AtomicBoolean(false);

            try {
                // Probes by reflection for setConsent(boolean). If it is absent, gdprSupported
                // stays false and consent is only logged from then on.
                IronSource.class.getMethod("setConsent", new Class[]{boolean.class});

                gdprSupported.set(true);
            } catch (NoSuchMethodException e) {
                //noop
            }
        }

        if (gdprSupported.get()) {
            // Only 0 and 1 change the consent; any other value leaves it untouched.
            switch (gdprConsent) {
                case 0:
                    IronSource.setConsent(false);
                    break;
                case 1:
                    IronSource.setConsent(true);
                    break;
            }
        } else {
            Logger.debug(String.format(Locale.ENGLISH, "This version of IronSource SDK - v%s - is not supporting GDPR yet.\nPlease update to 6.7.9 or higher", SDKUtils.getSDKVersion()));
        }
    }
}
