// Stand-in for the IronSource ad network SDK (not served): an ad is always there, shows nothing and reports its callbacks.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Loads fill at once; a show opens, rewards (rewarded video) and closes without showing anything. */
public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> interstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> rewarded = ConcurrentHashMap.newKeySet();
    private static boolean initialized;
    public static String mediationType;
    public static Boolean consent;

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        initialized = appKey != null && !appKey.isEmpty();
    }

    /**
     * Does nothing here, unlike the SDK, which needs it for the activity lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void setMediationType(String type) {
        mediationType = type;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        if (!initialized) {
            interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError("Not initialized"));
            return;
        }
        interstitials.add(instanceId);
        // Fills at once and calls back on the calling thread, where the SDK reports readiness
        // later, after its ad request.
        interstitialListener.onInterstitialAdReady(instanceId);
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return interstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (!interstitials.remove(instanceId)) {
            interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError("No ad loaded"));
            return;
        }
        // Opens and closes at once with nothing on screen, whereas the SDK shows the ad and
        // reports closed when the user leaves it.
        interstitialListener.onInterstitialAdOpened(instanceId);
        interstitialListener.onInterstitialAdClosed(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        if (!initialized) {
            rewardedListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError("Not initialized"));
            return;
        }
        rewarded.add(instanceId);
        rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return rewarded.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!rewarded.remove(instanceId)) {
            rewardedListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError("No ad loaded"));
            return;
        }
        rewardedListener.onRewardedVideoAdOpened(instanceId);
        rewardedListener.onRewardedVideoAdRewarded(instanceId);
        rewardedListener.onRewardedVideoAdClosed(instanceId);
    }
}
