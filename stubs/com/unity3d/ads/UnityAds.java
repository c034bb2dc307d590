// Stand-in for the Unity Ads SDK (not served): an ad is there once initialised, shows nothing and reports its callbacks.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Initialising with a game id makes the game's placements ready (the listeners hear it); a show
 * starts and completes the ad at once without showing anything.
 */
public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    /** The placements the stand-in's game has (the app shows "rewardedVideo"). */
    public static final Set<String> placements = ConcurrentHashMap.newKeySet();
    private static final List<IUnityAdsListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean ready;
    public static boolean debugMode;

    static {
        placements.add("rewardedVideo");
    }

    public static String getVersion() {
        return "3.4.0";
    }

    public static boolean isSupported() {
        return true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        if (gameId == null || gameId.isEmpty()) {
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id");
            }
            return;
        }
        // The placements turn ready a moment later, on the main thread (listeners added right
        // after initialize hear it too).
        new Handler(Looper.getMainLooper()).post(UnityAds::announcePlacements);
    }

    private static void announcePlacements() {
        ready = true;
        for (String placement : placements) {
            for (IUnityAdsListener listener : listeners) {
                if (listener instanceof IUnityAdsExtendedListener) {
                    ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placement, PlacementState.WAITING, PlacementState.READY);
                }
                listener.onUnityAdsReady(placement);
            }
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isReady(String placementId) {
        return ready && placements.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            }
            return;
        }
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsStart(placementId);
        }
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
