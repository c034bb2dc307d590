// Stand-in for the Chartboost ad network SDK (not served): an ad is there once cached, shows nothing.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Privacy.model.GDPR;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Caches locations at once; a show uses the cached ad up. */
public final class Chartboost {
    public enum CBMediation { CBMediationFairbid }

    public enum CBFramework { CBFrameworkAir, CBFrameworkUnity, CBFrameworkCordova }

    private static final Set<String> interstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> rewardedVideos = ConcurrentHashMap.newKeySet();
    private static ChartboostDelegate delegate;
    private static GDPR consent;

    public static String getSDKVersion() {
        return "8.0.0";
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Empty: nothing starts, while the Chartboost SDK must be started before it caches or shows
     * ads.
     */
    public static void startWithAppId(Context context, String appId, String appSignature) {
    }

    public static void setMediation(CBMediation mediation, String version) {
    }

    public static void setFramework(CBFramework framework, String version) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void addDataUseConsent(Context context, GDPR gdpr) {
        consent = gdpr;
    }

    public static void clearDataUseConsent(Context context, String privacyStandard) {
        consent = null;
    }

    /**
     * The location counts as cached at once and the delegate hears nothing, while the SDK caches
     * over the network and reports through the delegate.
     */
    public static void cacheInterstitial(String location) {
        interstitials.add(location);
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    /**
     * Only forgets the cached location: no ad shows and no delegate callback is made, unlike the
     * SDK, which reports display and dismissal.
     */
    public static void showInterstitial(String location) {
        interstitials.remove(location);
    }

    public static void cacheRewardedVideo(String location) {
        rewardedVideos.add(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        rewardedVideos.remove(location);
    }
}
