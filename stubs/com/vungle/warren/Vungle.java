// Stand-in for the Vungle ad network SDK (not served): init succeeds at once, an ad is there once loaded, shows nothing and reports its playback.
package com.vungle.warren;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Loads fill at once; a play starts and ends the ad (completed, not clicked) without showing anything. */
public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    public static Consent consent;

    public static void init(String appId, Context context, InitCallback callback) {
        callback.onSuccess();
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loaded.add(placementId);
        callback.onAdLoad(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId));
            return;
        }
        callback.onAdStart(placementId);
        callback.onAdEnd(placementId, true, false);
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
    }
}
