/*
 * Keeps the video ad in VideoAdsModel current and reports VIP-related changes as VipEvent values.
 * A change in the profile's VIP tier or level, a BroadcastSignal and an elapsed ad all lead to
 * requestRefresh, which runs fetchVipStatus. The loaded ad replaces the stored one, a
 * VipLevelChangedEvent is emitted when it differs, and both timers are re-armed. The refresh timer
 * emits a countdown in seconds to the ad's end, and the expiry timer fires once then to request
 * another refresh. Profile observers are registered in the constructor, so no start call is
 * needed.
 */
package unnamed;

import java.util.Set;

public class VipStatusManager implements DependencyCollector, StateMessageListener {

    private final Object stateLock = new Object();
    private final Object fetchLock = new Object();
    private final TaskScheduler scheduler;
    private final ValueObservable<VipEvent> eventPublisher;
    private final VideoAdsModel videoAdsModel;
    private final AppConfig settings;
    private final NrgsClient requestClient;
    private final GameContext vipDataCache;
    private Cancelable refreshTask;
    /**
     * The fireAt of the current refresh timer; it lets an older timer's tick tell that it has been
     * replaced.
     */
    private long refreshFireAt;
    private Cancelable expiryTask;
    private RankTier currentVipStatus;


    public static class VipLevelChangedEvent extends VipEvent {

        VipLevelChangedEvent() {
        }
    }


    public static class VipCountdownEvent extends VipEvent {

        public long secondsRemaining;


        VipCountdownEvent(long seconds) {
            this.secondsRemaining = seconds;
        }
    }


    public static class VipErrorEvent extends VipEvent {

        VipErrorEvent() {
        }
    }


    public static class VipEvent {

    }


    public VipStatusManager(TaskScheduler scheduler, VideoAdsModel videoAdsModel, UserProfile profile, AppConfig settings, NrgsClient requestClient, GameContext vipDataCache) {
        this.scheduler = scheduler;
        this.eventPublisher = new SimpleObservable<>();
        this.videoAdsModel = videoAdsModel;
        this.settings = settings;
        this.requestClient = requestClient;
        this.vipDataCache = vipDataCache;
        // Seeds the cached tier from the profile so the first vipStatus change compares against
        // it.
        VipStatus vipStatus = profile.getVipStatus();

        if (vipStatus != null) {
            currentVipStatus = vipStatus.getRank();
        }

        profile.addObserver(this, "vipStatus");
        profile.addObserver(this, "level");
    }


    @Override
    public void collectDependencies(DataModel dataModel, Set<String> changedKeys) {
        boolean updateProfileData = dataModel instanceof UserProfile;
        if (updateProfileData) {
            if (changedKeys.contains("vipStatus")) {
                VipStatus vipStatus = ((UserProfile) dataModel).getVipStatus();
                if (vipStatus != null) {
                    RankTier currentTier = vipStatus.getRank();
                    // A first tier, or a tier whose index differs from the cached one, requests a
                    // refresh; for example, cached SILVER and new GOLD (indices 2 and 3). The
                    // cached tier is then replaced, even by null.
                    if (this.currentVipStatus == null) {
                        requestRefresh();
                    }
                    else if (currentTier != null && this.currentVipStatus.getIndex() != currentTier.getIndex()) {
                        requestRefresh();
                    }
                    this.currentVipStatus = currentTier;
                }
            }
        }

        // A level change also refreshes, so one change with both keys and a new tier requests two
        // refreshes.
        if (updateProfileData && changedKeys.contains("level")) {
            requestRefresh();
        }
    }


    @Override
    public void onEvent(StateMessage message) {
        // A BroadcastMessage cancels both timers under stateLock; a BroadcastSignal cancels what
        // createTrackerBase returns and then fetches again.
        if (message instanceof BroadcastMessage) {
            synchronized (stateLock) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (expiryTask != null) {
                    expiryTask.cancel();
                    expiryTask = null;
                }
            }
        }
        else if (message instanceof BroadcastSignal) {
            vipDataCache.createTrackerBase().cancel();
            requestRefresh();
        }
    }


    public ValueObservable<VipEvent> getEventPublisher() {
        return eventPublisher;
    }


    public void requestRefresh() {
        fetchVipStatus().startWith(null);
    }


    public VoidTask fetchVipStatus() {
        // With ads OFF a completed task is returned, so no ad is loaded and no timers are armed.
        if (settings.getVideoAdProvider() == AppConfig.VideoAdProvider.OFF) {
            return VoidTask.completedSignal();
        }

        VoidTask vipDataRefreshCallback = AdvantageHelper.createVideoBonusLoader(requestClient).then(new ChainableTask<VideoAd, Object>() {

            @Override
            public void process(VideoAd entry) {
                synchronized (fetchLock) {
                    VideoAd oldVideoBonus = videoAdsModel.getVideoAd();
                    videoAdsModel.setVideoAd(entry);
                    // Because && binds tighter than ||, a change means either a different id from
                    // a stored ad, or a first ad where none was stored.
                    boolean notifyChange = oldVideoBonus != null && oldVideoBonus.getId() != entry.getId() || oldVideoBonus == null && entry != null;
                    if (notifyChange) {
                        eventPublisher.emit(new VipLevelChangedEvent());
                    }
                    // Both timers are re-armed while fetchLock is held and each takes stateLock
                    // inside it, so the lock order is fetchLock, then stateLock.
                    scheduleRefresh();
                    scheduleExpiry();
                }
                // Signals success only after the model and both timers are updated.
                onSuccess(null);
            }

        }).asCallback();
        // A failed load emits VipErrorEvent; the stored ad is not touched on this path.
        vipDataRefreshCallback.setErrorHandler(new ValueCallback() {

            @Override
            public void onValue(Object value, String message) {
                eventPublisher.emit(new VipErrorEvent());
            }
        });
        return vipDataRefreshCallback;
    }


    private void scheduleRefresh() {
        synchronized (stateLock) {
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            final long durationMillis = getDurationMillis(videoAdsModel.getVideoAd());
            // The countdown runs from now for the ad's duration; for example, a 30-second ad gives
            // fireAt = now + 30000.
            final long fireAt = System.currentTimeMillis() + durationMillis;
            refreshFireAt = fireAt;

            refreshTask = Scheduler.schedulePeriodic(scheduler, new Scheduler.RepeatCallback() {

                @Override
                public boolean call() {
                    // Each tick passes the fireAt captured for this timer, not the refreshFireAt
                    // field.
                    publishCountdown(fireAt);
                    return true;
                }
            }, new long[]{1000L});
        }
    }


    private void scheduleExpiry() {
        synchronized (stateLock) {
            if (expiryTask != null) {
                expiryTask.cancel();
            }
            final long durationMillis = getDurationMillis(videoAdsModel.getVideoAd());
            // The old expiry is cancelled even when the new duration is zero, and then no new one
            // is scheduled.
            if (durationMillis > 0) {
                expiryTask = Scheduler.scheduleSingle(scheduler, new Scheduler.RepeatCallback() {

                    @Override
                    public boolean call() {
                        // Video bonus duration has elapsed, refresh.
                        requestRefresh();
                        return false;
                    }
                }, durationMillis);
            }
        }
    }


    private void publishCountdown(long fireAt) {
        final long millisRemaining = fireAt - System.currentTimeMillis();
        // Seconds are truncated, so 12500 ms left emits 12. Once time is up, the timer cancels
        // itself only if it is still the current one, checked by comparing its fireAt with
        // refreshFireAt.
        if (millisRemaining > 0) {
            eventPublisher.emit(new VipCountdownEvent(millisRemaining / 1000));
        }
        else {
            synchronized (stateLock) {
                if (refreshTask != null && refreshFireAt == fireAt) {
                    refreshTask.cancel();
                }
            }
        }
    }


    private long getDurationMillis(VideoAd video) {
        // Converts seconds to milliseconds, so 45 becomes 45000.
        return video.getDurationSeconds() * 1000;
    }
}
