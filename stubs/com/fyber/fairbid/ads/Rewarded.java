// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.user.UserInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdLifecycleEventStream;

/** Rewarded placements: request, availability, show; the listener hears what the ad reports. */
public final class Rewarded {
    private static volatile RewardedListener listener;
    private static boolean subscribed;
    private static final Set<String> stopped = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * The publisher's server-side reward callback as set in the ad network's dashboard (null: none): the
     * stand-in server's at its default port. The network calls it with the user id of each rewarded view
     * (UserInfo: "pid=<player>&bt=..", made for that callback), as its server does.
     */
    public static volatile String serverSideRewardUrl = "http://127.0.0.1:8765/nrgs/api/videoReward";

    public static synchronized void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
        if (!subscribed) {
            subscribed = true;
            MediationManager manager = MediationManager.getInstance();
            manager.adLifecycleEventStream.eventStream.addListener(Rewarded::onEvent, manager.executorService);
        }
    }

    private static Integer id(String placementId) {
        try {
            return Integer.valueOf(placementId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isAvailable(String placementId) {
        Integer id = id(placementId);
        return id != null && MediationManager.getInstance().isAvailable(id);
    }

    public static void request(String placementId) {
        stopped.remove(placementId);
        RewardedListener l = listener;
        if (l != null) {
            l.onRequestStart(placementId);
        }
        Integer id = id(placementId);
        if (id == null) {
            if (l != null) {
                l.onUnavailable(placementId);
            }
            return;
        }
        MediationManager.getInstance().b(new MediationRequest(Constants.AdType.REWARDED, id));
    }

    /** No more automatic requests for this placement. */
    public static void stopRequesting(String placementId) {
        stopped.add(placementId);
    }

    public static void show(String placementId, Activity activity) {
        Integer id = id(placementId);
        if (id == null || !isAvailable(placementId)) {
            RewardedListener l = listener;
            if (l != null) {
                l.onShowFailure(placementId, null);
            }
            return;
        }
        MediationManager manager = MediationManager.getInstance();
        manager.contextRef.setActivity(activity);
        manager.show(id, Constants.AdType.REWARDED);
    }

    private static void onEvent(Object event) {
        RewardedListener l = listener;
        if (l == null) {
            return;
        }
        if (event instanceof AdLifecycleEventStream.AvailabilityEvent) {
            AdLifecycleEventStream.AvailabilityEvent e = (AdLifecycleEventStream.AvailabilityEvent) event;
            if (e.adType != Constants.AdType.REWARDED || stopped.contains(String.valueOf(e.placementId))) {
                return;
            }
            if (e.available) {
                l.onAvailable(String.valueOf(e.placementId));
            } else {
                l.onUnavailable(String.valueOf(e.placementId));
            }
        } else if (event instanceof AdLifecycleEventStream.DisplayEvent) {
            AdLifecycleEventStream.DisplayEvent e = (AdLifecycleEventStream.DisplayEvent) event;
            if (e.adType != Constants.AdType.REWARDED) {
                return;
            }
            String placementId = String.valueOf(e.placementId);
            if (e.adDisplay == null) {
                l.onShowFailure(placementId, null);
            } else {
                follow(l, placementId, e.adDisplay, e.demandSource);
            }
        }
    }

    /** The network's call of the publisher's reward callback: user id and placement of the rewarded view. */
    private static void rewardServerSide(String placementId) {
        String url = serverSideRewardUrl;
        if (url == null || UserInfo.getRawUserId() == null) {
            return;
        }
        try {
            // This stub sends the reward callback from the app's own process, while with
            // server-side rewarding the ad network's servers make this request.
            HttpURLConnection c = (HttpURLConnection) new URL(url + "?user_id=" + URLEncoder.encode(UserInfo.getRawUserId(), "UTF-8")
                    + "&placement_id=" + placementId).openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            Logger.debug("Rewarded - reward callback failed: " + e);
        }
    }

    /** Relays what a shown ad reports: shown or failed, clicks, the reward, the close. */
    private static void follow(RewardedListener l, String placementId, AdDisplay display, String demandSource) {
        MediationManager manager = MediationManager.getInstance();
        display.displayEventStream.c.addListener((result, t) -> {
            if (result != null && result.isSuccess()) {
                l.onShow(placementId, new ImpressionData(demandSource));
            } else {
                l.onShowFailure(placementId, new ImpressionData(demandSource));
            }
        }, manager.executorService);
        display.clickEventStream.addListener(clicked -> l.onClick(placementId), manager.executorService);
        display.closeListener.addListener((closed, t) -> {
            display.rewardListener.addListener((rewarded, t2) -> {
                if (Boolean.TRUE.equals(rewarded)) {
                    rewardServerSide(placementId);
                }
                l.onCompletion(placementId, Boolean.TRUE.equals(rewarded));
                l.onHide(placementId);
            }, manager.executorService);
        }, manager.executorService);
    }
}
