/*
 * Adapts the Fyber FairBid rewarded SDK to VideoAdProvider. start initializes the SDK once,
 * registers this object as the rewarded listener, then requestAd loads an ad for the lobby
 * placement. The request callbacks keep isRequesting and the shared availability model current.
 * play returns a task that shows the ad and parks itself in pendingCallback. That task is answered
 * only after both onCompletion and a true onStateChanged arrive, in either order, each going
 * through deliverResult under lock.
 */
package unnamed;

import android.app.Activity;

import com.ixledor.gta.app.models.ApiConfigModel;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

public class FyberVideoAds implements
        VideoAdProvider,
        RewardedListener,
        BooleanChangeListener {

    private final ActivityProvider activityProvider;
    /**
     * Guards pendingCallback and the flags that deliverResult reads.
     */
    private final Object lock = new Object();
    private ApiConfigModel.FyberConfig config;
    private UserProfile userProvider;
    private VideoAdsModel availabilityCallback;
    /**
     * Completion flag from the SDK, which deliverResult turns into COMPLETED when true and ERROR
     * when false.
     */
    private boolean userRewarded = false;
    /**
     * Last value from onStateChanged. play clears it, so each show needs a fresh true before
     * delivery.
     */
    private boolean canComplete = false;
    private boolean isShowing;
    private String appId;
    private boolean isRequesting;
    private ChainableTask<Object, ShowResult> pendingCallback;

    public FyberVideoAds(ApiConfigModel.FyberConfig config, GameContext ctx, ActivityProvider activityProvider) {
        this.config = config;
        this.activityProvider = activityProvider;
        LobbyNavigator lobbyNavigator = (LobbyNavigator) ctx.getComponentRegistry().getComponent(LobbyNavigator.COMPONENT_KEY);
        userProvider = lobbyNavigator.getTimeline();
        availabilityCallback = lobbyNavigator.isMuted().getVideoAdsModel();
    }

    @Override
    public void start() {
        // SDK start and listener registration happen once. If the activity or config.appId is
        // missing, appId stays null and the next start tries again.
        if (appId == null) {
            Activity activity = activityProvider.getActivity();
            if (config.appId != null && activity != null) {
                appId = config.appId;
                LogFacade.info("[Fyber] start - appId: " + appId);
                FairBidSdk.start(appId).startSdk(activity);
                Rewarded.setRewardedListener(this);
            }
        }
        requestAd();
    }

    @Override
    public ResultTask<ShowResult> play(final PlacementType placementType, final VideoAdProvider.PlayOptions options) {
        // The placement id and user id are worked out when play is called, not when the task runs,
        // and the SDK user id is set straight away.
        final String placementId = AdUrlBuilder.getPlacementId(this.config, placementType);
        final String userId = AdUrlBuilder.buildFyberUrl(this.userProvider.getUserId(), placementType, options != null ? options.cbid : null);
        LogFacade.info(String.format("[Fyber] play - placementId: %s - userId: %s", placementId, userId));

        UserInfo.setUserId(userId);

        return new ResultTask<ShowResult>() {

            @Override
            public void process(Object unused) {
                // A null placement id, an ad that is not loaded, or no activity all fall through
                // to onFailure.
                if (placementId != null && Rewarded.isAvailable(placementId)) {
                    Activity activity = activityProvider.getActivity();
                    if (activity != null) {
                        // Clearing both flags before showing stops values left from an earlier
                        // show from completing this one early.
                        userRewarded = false;
                        canComplete = false;
                        pendingCallback = this;
                        isShowing = true;
                        Rewarded.show(placementId, activity);
                        return;
                    }
                }
                this.onFailure(placementType, "rewarded and/or placementId and/or activity is not available");
            }
        };
    }

    private void requestAd() {
        String placementId = this.config.placementLobby;

        LogFacade.info("[Fyber] startRequesting");
        // No new request is made while one is in flight or an ad is on screen; onAvailable or
        // onUnavailable clears isRequesting.
        if (isRequesting || isShowing) {
            return;
        }

        if (!Rewarded.isAvailable(placementId)) {
            LogFacade.info("[Fyber] request - placementId: " + placementId);
            Rewarded.request(placementId);
        } else {
            // An ad is already loaded, so availability is reported without a request.
            availabilityCallback.setVideoAdAvailable(true);
        }
    }

    private void stopRequesting() {
        String placementId = this.config.placementLobby;

        LogFacade.info("[Fyber] stopRequesting");
        Rewarded.stopRequesting(placementId);
    }

    @Override
    public void resume() {
        requestAd();
    }

    @Override
    public void pause() {
        stopRequesting();
    }

    @Override
    public void onShow(String placementId, ImpressionData impressionData) {
        LogFacade.info("[Fyber] onShow - placementId: " + placementId);
        isShowing = true;
    }

    @Override
    public void onShowFailure(String placementId, ImpressionData impressionData) {
        LogFacade.info("[Fyber] onShowFailure - placementId: " + placementId);

        synchronized (lock) {
            isShowing = false;

            // A failed show fails the waiting task and drops it, so deliverResult cannot fire for
            // it later.
            if (pendingCallback != null) {
                pendingCallback.onFailure(placementId, "Failed to show videoAd");
                pendingCallback = null;
            }
        }
    }

    @Override
    public void onClick(String placementId) {

    }

    @Override
    public void onHide(String placementId) {

    }

    @Override
    public void onCompletion(String placementId, boolean completed) {
        LogFacade.info("[Fyber] onCompletion - userRewarded: " + completed);

        synchronized (lock) {
            isShowing = false;
            // The stored flag waits here until canComplete is also true.
            userRewarded = completed;
            deliverResult();
        }
    }

    // Reports the result only once the ad is closed and completion has been allowed.
    private void deliverResult() {
        // Example: onCompletion(true) with canComplete false only stores the flag, and a later
        // onStateChanged(true) then delivers COMPLETED. Clearing pendingCallback means each task
        // is answered once.
        if (pendingCallback != null && canComplete && !isShowing) {
            ShowResult showResult = userRewarded ? ShowResult.COMPLETED : ShowResult.ERROR;
            pendingCallback.onSuccess(showResult);
            pendingCallback = null;
        }
    }

    @Override
    public boolean isRequestBased() {
        // True because this provider loads ads through requestAd and stops requests in pause.
        return true;
    }

    @Override
    public void onRequestStart(String placementId) {
        LogFacade.info("[Fyber] onRequestStart - placementId: " + placementId);
        isRequesting = true;
    }

    @Override
    public void onAvailable(String placementId) {
        LogFacade.info("[Fyber] onAvailable - placementId: " + placementId);
        availabilityCallback.setVideoAdAvailable(true);
        isRequesting = false;
    }

    @Override
    public void onStateChanged(boolean state) {
        synchronized (lock) {
            canComplete = state;
            deliverResult();
        }
    }

    @Override
    public void onUnavailable(String placementId) {
        LogFacade.info("[Fyber] onUnavailable - placementId: " + placementId);
        availabilityCallback.setVideoAdAvailable(false);
        isRequesting = false;
    }
}
