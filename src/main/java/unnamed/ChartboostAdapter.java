/*
 * Connects the Chartboost SDK to a FairBid mediation adapter for interstitial and rewarded ads.
 * onInit must run before onStart: it reads the app id and signature and records which ad types
 * have placements, and onStart uses those credentials to start the SDK with a fresh listener. A
 * fetch wraps the requested location in a CachedNetworkAd, stores it in pendingAds under an
 * AdTypeToLocation key and asks the SDK to cache it. Showing checks the SDK again and moves the
 * entry to shownAds.
 */
package unnamed;

import android.Manifest;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartboostAdapter extends NetworkAdapter {
    public String appId;
    public String appSignature;

    /**
     * Created in onStart and re-registered with the SDK before each fetch and each show, so the
     * SDK's global delegate points at this adapter's listener.
     */
    public ChartboostListener delegate;

    /**
     * Filled by onInit from the placement configuration; EnumSet ignores repeats, so calling
     * onInit again adds no duplicates.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    public ChartboostAdapter() {
        new WeakReference<>(null);
    }

    /** Class that captures these two things:
     *  <ul>
     *      <li>Location strings to track which ads are currently cached or not</li>
     *      <li>Ad Type of the ad at that location</li>
     *  </ul>
     * */
    public class AdTypeToLocation {
        public Constants.AdType adType;
        public String location;

        public AdTypeToLocation(Constants.AdType adType, String location) {
            this.adType = adType;
            this.location = location;
        }

        @Override
        public String toString() {
            return "AdTypeToLocation{" +
                    "adType=" + adType +
                    ", location='" + location + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // An exact class match is required rather than instanceof, so only keys of this exact
            // type compare equal.
            if (o == null || AdTypeToLocation.class != o.getClass()) return false;

            AdTypeToLocation that = (AdTypeToLocation) o;

            if (adType != that.adType) return false;
            // Type and location together form the identity, and two null locations count as equal.
            // A second fetch for the same pair therefore replaces the earlier entry in pendingAds.
            return location != null ? location.equals(that.location) : that.location == null;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals with the usual 31 multiplier, using 0 for a
            // null field, so equal keys land in the same bucket.
            int result = adType != null ? adType.hashCode() : 0;
            result = 31 * result + (location != null ? location.hashCode() : 0);
            return result;
        }
    }

    /**
     * Map that stores Ads pending to be shown.
     * Once an ad is requested, it is stored at this map.
     * Once the ad is shown, it is moved to {@link #shownAds}
     */
    public Map<AdTypeToLocation, CachedNetworkAd> pendingAds = new HashMap<AdTypeToLocation, CachedNetworkAd>();

    /**
     * Map that stores Ads that have been shown.
     * An ad is moved here from {@link #pendingAds} when it is shown.
     */
    public Map<AdTypeToLocation, CachedNetworkAd> shownAds = new HashMap<AdTypeToLocation, CachedNetworkAd>();

    @Override
    public boolean areCredentialsAvailable() {
        // True only when isConfigEmpty reports neither app_id nor app_signature as empty.
        return !isConfigEmpty("app_id") && !isConfigEmpty("app_signature");
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.chartboost.sdk.CBImpressionActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        // Values are read straight from the configuration, so string concatenation shows a missing
        // one as null.
        return Arrays.asList(
                "App ID: " + getConfiguration().getValue("app_id"),
                "Signature: " + getConfiguration().getValue("app_signature"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_chartboost;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_named_location;
    }

    @Override
    public String getMarketingVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public Network getNetwork() {
        return Network.CHARTBOOST;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public boolean isOnBoard() {
        // Both SDK classes must be found for the adapter to count as available.
        return Utils.classExists("com.chartboost.sdk.Chartboost") && Utils.classExists("com.chartboost.sdk.Model.CBError");
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
    }

    @Override
    public void onInit() throws ConfigurationError {
        // Only null values are rejected here; the credentials are kept for onStart.
        appId = getConfiguration().getValue("app_id");
        appSignature = getConfiguration().getValue("app_signature");

        if(appId == null || appSignature == null){
            throw new ConfigurationError("App id or signature not defined.");
        }

        PlacementIds placementIds = getConfiguration().getPlacementIds();
        // At least one interstitial or rewarded placement is required; otherwise init fails before
        // any ad type is recorded.
        if (!placementIds.hasAnyOf(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No placements for Chartboost");
        }

        if (placementIds.hasAnyOf(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasAnyOf(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
    }

    @Override
    public void onStart() {
        // Registered before startWithAppId, so the SDK already holds this listener while it
        // starts.
        delegate = new ChartboostListener();
        ContextReference contextReference = getContextReference();
        Chartboost.setDelegate(delegate);
        Chartboost.startWithAppId(contextReference.getApp(), appId, appSignature);
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationFairbid, "3.7.0");

        // Known framework names map to the SDK's framework tags, together with the reported
        // framework version. Any other name, or an empty one, leaves the SDK's framework setting
        // untouched.
        if (!TextUtils.isEmpty(Framework.framework)) {
            switch (Framework.framework) {
                case "air":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkAir, Framework.frameworkVersion);
                    break;
                case "unity3d":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, Framework.frameworkVersion);
                    break;
                case "cordova":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkCordova, Framework.frameworkVersion);
                    break;
                default:
                    // Do Nothing
            }
        }
        // SDK logging follows this library's Logger: all levels when it is enabled, none
        // otherwise.
        Chartboost.setLoggingLevel(Logger.isEnabled() ? CBLogging.Level.ALL : CBLogging.Level.NONE);
    }

    @Override
    public boolean onBackPressed() {
        // This network doesn't care about the back button
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        // The network instance id serves as the SDK location string that identifies the ad slot.
        String adLocation = fetchOptions.getNetworkInstanceId();

        final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        // A null or empty location fails the fetch at once with a configuration error, before the
        // ad type is examined.
        if (TextUtils.isEmpty(adLocation)) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No location found.")));
            return future;
        }

        switch (adType) {
            case INTERSTITIAL: {
                Chartboost.setDelegate(delegate);

                // The entry is stored in pendingAds under its type and location before load() asks
                // the SDK to cache that location.
                AdTypeToLocation adTypeToLocation = new AdTypeToLocation(adType, adLocation);
                CachedNetworkAd networkAd = createCachedAdForAdType(adType, adLocation, future);
                pendingAds.put(adTypeToLocation, networkAd);
                networkAd.load();
                break;
            }
            case REWARDED: {
                Chartboost.setDelegate(delegate);
                AdTypeToLocation adTypeToLocation = new AdTypeToLocation(adType, adLocation);
                // Follows the same flow as the interstitial case, but the cached ad is a
                // RewardedNetworkAd whose load caches a rewarded video.
                CachedNetworkAd rewarded = createCachedAdForAdType(adType, adLocation, future);
                pendingAds.put(adTypeToLocation, rewarded);
                rewarded.load();
                break;
            }
            case BANNER: {
                // Banners are rejected immediately with a configuration error.
                future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Chartboost does not support banners")));
                break;
            }
            default: {
                // Only the first ad type constant gets a failure; other types leave the future unset
                if (adType.ordinal() == 0) {
                    future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Unknown ad type? We shouldn't get here")));
                }
            }
        }
        return future;
    }

    /**
     * Create an abstraction for a network ad according
     * to the ad type
     */
    private CachedNetworkAd createCachedAdForAdType(Constants.AdType adType, String adLocation, SettableFuture<DisplayableFetchResult> future) {
        // Returns null, after logging a warning, for any type other than interstitial or rewarded;
        // performNetworkFetch calls it only for those two.
        CachedNetworkAd rv = null;
        switch (adType) {
            case INTERSTITIAL:
                rv = new InterstitialNetworkAd(adLocation, future);
                break;
            case REWARDED:
                rv = new RewardedNetworkAd(adLocation, future);
                break;
            default:
                Logger.warn("createCachedAdForAdType called with unsupported ad type: " + adType);
        }
        return rv;
    }

    /**
     * Ties one SDK location to the fetch future waiting on it and, once shown, to the AdDisplay
     * that reports the display result. Subclasses supply load and present for their ad type.
     */
    public abstract class CachedNetworkAd implements CachedAd {
        public String location;
        public SettableFuture<DisplayableFetchResult> future;
        public AdDisplay adDisplay;

        public CachedNetworkAd(String location, SettableFuture<DisplayableFetchResult> future) {
            this.location = location;
            this.future = future;
        }

        /**
         * Implementations should trigger the load of an ad
         */
        public abstract void load();

        /**
         * Implementations should Invoke the native SDK method
         * to show the ad
         */
        public abstract void present();

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // The AdDisplay must exist before present() runs, because each subclass's not-ready
            // branch sends NOT_READY through it. The delegate is re-registered so the show's
            // callbacks reach this adapter's listener.
            adDisplay = new AdDisplay(AdDisplay.newBuilder());
            Chartboost.setDelegate(delegate);
            present();
            return adDisplay;
        }
    }

    public class InterstitialNetworkAd extends CachedNetworkAd {

        public InterstitialNetworkAd(String location, SettableFuture<DisplayableFetchResult> future) {
            super(location, future);
        }

        @Override
        public void load() {
            Chartboost.cacheInterstitial(this.location);
        }

        @Override
        public void present() {
            // Availability is checked with the SDK again at show time. When the ad is ready, its
            // entry moves from pendingAds to shownAds under an equal key, and null is stored if
            // there was no pending entry. When it is not ready, NOT_READY is reported and both
            // maps stay unchanged.
            if (Chartboost.hasInterstitial(this.location)) {
                AdTypeToLocation adTypeToLocation = new AdTypeToLocation(Constants.AdType.INTERSTITIAL, this.location);
                CachedNetworkAd retrieved = pendingAds.remove(adTypeToLocation);
                Chartboost.showInterstitial(this.location);
                shownAds.put(adTypeToLocation, retrieved);
            } else {
                Logger.error("Chartboost Interstitial Ad is not ready");
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }

        @Override
        public boolean isAvailable() {
            // Reflects the SDK's live cache state, not the contents of pendingAds.
            return Chartboost.hasInterstitial(this.location);
        }
    }

    public class RewardedNetworkAd extends CachedNetworkAd {

        public RewardedNetworkAd(String location, SettableFuture<DisplayableFetchResult> future) {
            super(location, future);
        }

        @Override
        public void load() {
            Chartboost.cacheRewardedVideo(this.location);
        }

        @Override
        public void present() {
            // Mirrors the interstitial flow with the rewarded-video SDK calls; an ad that is not
            // ready is logged as a warning rather than an error.
            if (Chartboost.hasRewardedVideo(this.location)) {
                AdTypeToLocation adTypeToLocation = new AdTypeToLocation(Constants.AdType.REWARDED, this.location);
                CachedNetworkAd retrieved = pendingAds.remove(adTypeToLocation);
                Chartboost.showRewardedVideo(this.location);
                shownAds.put(adTypeToLocation, retrieved);
            } else {

                Logger.warn("Chartboost Rewarded Ad is not ready");
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }

        @Override
        public boolean isAvailable() {
            return Chartboost.hasRewardedVideo(this.location);
        }
    }

    @Override
    public void setGdprConsent(int consent) {
        // Consent 0 records non-behavioral and 1 behavioral GDPR consent; 2 and any other value,
        // e.g. -1, clear the stored GDPR consent instead.
        switch (consent) {
            case 0:
                Chartboost.addDataUseConsent(getContextReference().getApp(), new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
                break;
            case 1:
                Chartboost.addDataUseConsent(getContextReference().getApp(), new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
                break;
            case 2:
            default:
                Chartboost.clearDataUseConsent(getContextReference().getApp(), "gdpr");
        }
    }

    /**
     * Adds no overrides, so every SDK callback gets the behavior inherited from
     * ChartboostDelegate.
     */
    public class ChartboostListener extends ChartboostDelegate {

    }
}
