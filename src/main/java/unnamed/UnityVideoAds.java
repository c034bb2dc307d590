/*
 * Adapts Unity Ads to VideoAdProvider. start initializes the SDK on the thread pool through
 * initializeUnityAds and writes the outcome into the shared availability model. play returns a
 * task that tags the player with a server id from UnityUrlBuilder, stores itself in
 * pendingCallback and registers this object as a listener before showing the rewarded zone. The
 * result waits for both onUnityAdsFinish and a true onStateChanged, in either order, and
 * deliverResult reports lastResult under lock. SDK errors fail the task at once instead.
 */
package unnamed;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityVideoAds implements
        VideoAdProvider,
        IUnityAdsListener,
        BooleanChangeListener {
    private String gameId;
    /**
     * Last value from onStateChanged. play clears it, so each show needs a fresh true before
     * delivery.
     */
    private boolean isReady = false;
    private boolean isShowing = false;
    private final Object lock = new Object();
    private ActivityProvider activityProvider;
    private AppCheats settings;
    /**
     * Outcome of the current show. play presets it to ERROR and onUnityAdsFinish replaces it.
     */
    private ShowResult lastResult;
    private ChainableTask<Object, ShowResult> pendingCallback;
    private VideoAdsModel availabilityCallback;
    private UserProfile userProvider;
    private AppConfig configProvider;

    public UnityVideoAds(String gameId, GameContext ctx, ActivityProvider activityProvider) {
        this.gameId = gameId;
        this.activityProvider = activityProvider;
        LobbyNavigator lobbyNavigator = (LobbyNavigator) ctx.getComponentRegistry().getComponent(LobbyNavigator.COMPONENT_KEY);
        availabilityCallback = lobbyNavigator.isMuted().getVideoAdsModel();
        userProvider = lobbyNavigator.getTimeline();
        configProvider = ctx.getUserSettings();
        settings = ctx.getPlatformSettings();
    }

    /**
     * Wraps SDK initialization in a task. If the SDK already reports ready, the task completes at
     * once. Otherwise a one-off listener, added before initialize is called, completes the task on
     * a ready event or fails it on an error, and removes itself on every callback.
     */
    private VoidTask initializeUnityAds(final Activity activity, final String gameId) {
        return new VoidTask() {
            @Override
            public void process(Object o) {
                if (UnityAds.isReady()) {
                    LogFacade.info("UNITY VIDEO ADS - ******** cached");
                    complete();
                } else {
                    LogFacade.info("UNITY VIDEO ADS - ******** fresh init");
                    UnityAds.addListener(new IUnityAdsListener() {
                        @Override
                        public void onUnityAdsReady(String s) {
                            LogFacade.info("UNITY VIDEO ADS - ready");
                            UnityAds.removeListener(this);
                            complete();
                        }

                        @Override
                        public void onUnityAdsStart(String s) {
                            UnityAds.removeListener(this);
                        }

                        @Override
                        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                            UnityAds.removeListener(this);
                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                            LogFacade.info("UNITY VIDEO ADS - error");
                            UnityAds.removeListener(this);
                            onFailure(unityAdsError, s);
                        }
                    });
                    UnityAds.initialize(activity, gameId, false);
                }
            }
        };
    }

    @Override
    public void start() {
        Activity activity = activityProvider.getActivity();

        // Skips when there is no activity or an ad is already marked available, so a second start
        // after success does nothing.
        if (activity == null || availabilityCallback.isVideoAdAvailable()) {
            return;
        }

        LogFacade.info("VIDEO ADS - AndroidUnityVideoAds.initialize");
        // Runs on ExecutorHolder.threadPool. Success marks ads available, and an error marks them
        // unavailable.
        VoidTask.onExecutor(ExecutorHolder.threadPool, initializeUnityAds(activity, this.gameId))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        LogFacade.info("VIDEO ADS - AndroidUnityVideoAds.onUnityAdsReady");
                        availabilityCallback.setVideoAdAvailable(true);
                    }
                })
                .setErrorHandlerOn(ExecutorHolder.threadPool, new ValueCallback() {
                    @Override
                    public void onValue(Object o, String s) {
                        LogFacade.info("VIDEO ADS - AndroidUnityVideoAds.onUnityAdsError");
                        availabilityCallback.setVideoAdAvailable(false);
                    }
                })
                .withRetries(1)
                .start();
    }

    @Override
    public ResultTask<ShowResult> play(final PlacementType placementType, final PlayOptions options) {
        return new ResultTask<ShowResult>() {
            @Override
            public void process(Object o) {
                Activity activity = activityProvider.getActivity();
                // Needs both a ready SDK and a live activity; otherwise the task fails without
                // touching the state fields.
                if (UnityAds.isReady() && activity != null) {
                    PlayerMetaData playerMetaData = new PlayerMetaData(activity);
                    // The server id format comes from user settings: Extended sends the query from
                    // UnityUrlBuilder, and any other mode sends the bare user id.
                    playerMetaData.setServerId(UnityUrlBuilder.buildServerId(userProvider.getUserId(), placementType,
                            options != null ? options.target : null, options != null ? options.cbid : null, configProvider.getUnityAdsServerIdFormat()));
                    playerMetaData.commit();

                    synchronized (lock) {
                        // These fields are reset under the lock because the callbacks that read
                        // them take the same lock.
                        isReady = false;
                        lastResult = ShowResult.ERROR;
                        isShowing = true;
                        pendingCallback = this;
                    }
                    // Registered for this show only; onUnityAdsFinish and onUnityAdsError
                    // unregister it.
                    UnityAds.addListener(UnityVideoAds.this);
                    UnityAds.show(activity, UnityUrlBuilder.getRewardedZone());

                } else {
                    this.onFailure(placementType, "UnityAds not ready and/or activity null");
                }
            }
        };
    }

    @Override
    public void onStateChanged(boolean state) {
        synchronized (lock) {
            this.isReady = state;
            deliverResult();
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        UnityAds.removeListener(this);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        UnityAds.removeListener(this);

        synchronized (lock) {
            // COMPLETED and SKIPPED map across directly; any other finish state reports ERROR.
            switch (result) {
                case COMPLETED:
                    lastResult = ShowResult.COMPLETED;
                    break;

                case SKIPPED:
                    lastResult = ShowResult.SKIPPED;
                    break;

                default:
                    lastResult = ShowResult.ERROR;
                    break;
            }

            isShowing = false;
            deliverResult();
        }

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        UnityAds.removeListener(this);

        synchronized (lock) {
            isShowing = false;

            // An error fails the pending task and drops it, so a later state change cannot also
            // report success.
            if (pendingCallback != null) {
                pendingCallback.onFailure(error, message);
                pendingCallback = null;
            }
        }
    }

    // Reports the result only once the ad is closed and the ready flag is set.
    private void deliverResult() {

        // Example: a COMPLETED finish while isReady is false only stores the result. A later
        // onStateChanged(true) delivers COMPLETED and clears pendingCallback, so the task is
        // answered once.
        if (pendingCallback != null && isReady && !isShowing) {
            ChainableTask<Object, ShowResult> callback = pendingCallback;
            callback.onSuccess(lastResult);
            pendingCallback = null;
        }
    }

    @Override
    public void resume() {
        // does nothing
    }

    @Override
    public void pause() {
        // does nothing
    }

    @Override
    public boolean isRequestBased() {
        // False because the SDK is initialized once in start rather than requested per placement,
        // and resume and pause do nothing.
        return false;
    }
}
