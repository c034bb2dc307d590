/*
 * Tracks which timed coinpack from CoinShopModel is currently within its time window, and
 * publishes stage changes and a countdown as CoinpackEvent values. Model changes and the periodic
 * timer both lead to updateActiveCoinpack, which replaces activeCoinpack with a copy and emits
 * activated, stage-updated or deactivated events; while a pack is active the timer emits
 * countdowns. start subscribes the manager to its own publisher's subscription events, so each new
 * observer is sent the current state. stateLock guards activeCoinpack and currentCountdown, and
 * timerLock guards the timer handle.
 */
package unnamed;

import java.util.Set;

public class TimedCoinpackManager implements DependencyCollector, StateMessageListener, ValueObserver {

    private final Object stateLock = new Object();
    private final Object timerLock = new Object();
    private final CoinShopModel profile;
    private final TaskScheduler scheduler;
    private final StringLookup dispatcher;
    private final SubscribableObservable<CoinpackEvent> eventPublisher;
    private TimedCoinpackShopItem activeCoinpack;
    private Cancelable timerTask;
    /**
     * The last countdown emitted. It is cleared whenever the active pack is recomputed and
     * replayed to new observers only while a pack is active.
     */
    private CoinpackCountdownEvent currentCountdown;


    public static class CoinpackDeactivatedEvent extends CoinpackEvent {

        CoinpackDeactivatedEvent() {
            super(null);
            LogFacade.info("OnTimedCoinpackDeactivated");
        }
    }


    @Override
    public void onChanged(Object event) {
        // Receives the publisher's own subscription events, not coinpack events; start registers
        // this observer only there.
        publishSnapshot((SubscribableObservable.SubscriptionEvent) event);
    }


    public static class CoinpackCountdownEvent extends CoinpackEvent {

        public final String timeLeftText;
        public final long millisLeft;


        CoinpackCountdownEvent(TimedCoinpackShopItem game, String timeLeftText, long millisLeft) {
            super(game);
            this.timeLeftText = timeLeftText;
            this.millisLeft = millisLeft;
            // Logs the title, so game must be non-null. The stage-updated and stage-activated
            // events need the same, while CoinpackStageActiveEvent accepts null.
            LogFacade.info("OnTimedCoinpackCountdown: " + game.getTitle() + "-" + timeLeftText);
        }
    }


    public static class CoinpackStageUpdatedEvent extends CoinpackEvent {

        CoinpackStageUpdatedEvent(TimedCoinpackShopItem game) {
            super(game);
            LogFacade.info("OnTimedCoinpackStageUpdated: " + game.getTitle());
        }
    }


    public static class CoinpackStageActiveEvent extends CoinpackEvent {

        CoinpackStageActiveEvent(TimedCoinpackShopItem game) {
            super(game);
            LogFacade.info("OnTimedCoinpackStageActive: " + (game != null ? game.getTitle() : "- none"));
        }
    }


    public static class CoinpackStageActivatedEvent extends CoinpackEvent {

        CoinpackStageActivatedEvent(TimedCoinpackShopItem game) {
            super(game);
            LogFacade.info("OnTimedCoinpackStageActivated: " + game.getTitle());
        }
    }


    public static class CoinpackEvent {

        public final TimedCoinpackShopItem coinpack;


        CoinpackEvent(TimedCoinpackShopItem coinpack) {
            this.coinpack = coinpack;
        }
    }


    public TimedCoinpackManager(CoinShopModel profile, TaskScheduler scheduler, StringLookup dispatcher) {
        this.profile = profile;
        this.scheduler = scheduler;
        this.dispatcher = dispatcher;
        this.eventPublisher = new NotifyingObservable<>();
    }


    public void start() {
        // Subscribing to subscriber events first lets every later observer receive a snapshot.
        // refresh then computes the first active pack and starts the timer.
        eventPublisher.subscribers().subscribe(this);
        profile.addObserver(this, "timed_coinpacks");
        refresh();
    }


    public ValueObservable<CoinpackEvent> getEventPublisher() {
        return this.eventPublisher;
    }

    /** The timed coinpack stage on offer now, or null (the lobby's name: the pending bonus). */
    public TimedCoinpackShopItem getPendingBonus() {
        synchronized (stateLock) {
            return activeCoinpack;
        }
    }

    /** Callers' names: getObservable is getEventPublisher, addObserver subscribes to it. */
    public ValueObservable<CoinpackEvent> getObservable() {
        return getEventPublisher();
    }

    public ValueObservable<CoinpackEvent> getCoinpackEvents() {
        return getEventPublisher();
    }

    public ValueObservable<CoinpackEvent> getPurchaseEvents() {
        return getEventPublisher();
    }

    public void addObserver(ValueObserver<? super CoinpackEvent> observer) {
        eventPublisher.subscribe(observer);
    }


    @Override
    public void collectDependencies(DataModel dataModel, Set<String> changedKeys) {
        // Only the timed_coinpacks key of CoinShopModel triggers a recompute and a timer restart.
        if (dataModel instanceof CoinShopModel && changedKeys.contains("timed_coinpacks")) {
            refresh();
        }
    }


    private void refresh() {
        updateActiveCoinpack(profile.getTimedCoinpacks());
        scheduleCountdown();
    }


    private void scheduleCountdown() {
        synchronized (timerLock) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            // Replaces any earlier timer so only one is held. Each tick works under stateLock,
            // returning false when no pack is active and otherwise whether one remains after the
            // countdown step.
            timerTask = Scheduler.schedulePeriodic(scheduler, new Scheduler.RepeatCallback() {

                @Override
                public boolean call() {
                    synchronized (stateLock) {
                        if (activeCoinpack == null) {
                            return false;
                        }
                        // startCountdown may call updateActiveCoinpack, which takes stateLock
                        // again; Java monitors are reentrant, and the return value is read after
                        // that possible change.
                        startCountdown(activeCoinpack);
                        return activeCoinpack != null;
                    }
                }
            }, new long[]{500L});
        }
    }


    void startCountdown(TimedCoinpackShopItem game) {
        final long now = System.currentTimeMillis();
        // getCreditsPerCurrency serves as the end time in milliseconds. Example: an end of now +
        // 90000 gives millisLeft 90000 and a countdown event. At or past the end, the active pack
        // is recomputed instead, which may pick the next pack or none.
        final long millisLeft = game.getCreditsPerCurrency() - now;
        if (millisLeft > 0) {
            currentCountdown = new CoinpackCountdownEvent(game, AdvantageHelper.formatRemainingTime(Long.valueOf(millisLeft), dispatcher.lookupInContext("loc_day"), dispatcher.lookupInContext("loc_days"), true), millisLeft);
            eventPublisher.emit(currentCountdown);
        }
        else {
            updateActiveCoinpack(profile.getTimedCoinpacks());
        }
    }


    void updateActiveCoinpack(TimedCoinpackShopItem[] latestGames) {
        synchronized (stateLock) {
            TimedCoinpackShopItem oldGame = activeCoinpack;

            // The new pack is a copy, so later comparisons are always against the previous copy,
            // never the model's object.
            activeCoinpack = findActiveCoinpack(System.currentTimeMillis(), latestGames);
            currentCountdown = null;

            // A new stage means a pack appeared, or its id or actionId changed; the same id and
            // actionId count as the same stage.
            final boolean newStage = activeCoinpack != null && (oldGame == null || !activeCoinpack.getId().equals(oldGame.getId()) || activeCoinpack.getActionId() != oldGame.getActionId());

            // Activated and stage-updated can both fire in one call, for example when a different
            // pack with stage 2 replaces one whose stage was -1.
            if (newStage) {
                eventPublisher.emit(new CoinpackStageActivatedEvent(activeCoinpack));
            }

            // stage went from -1 to a set value
            if (activeCoinpack != null && oldGame != null && activeCoinpack.getStage() > -1 && oldGame.getStage() == -1) {
                eventPublisher.emit(new CoinpackStageUpdatedEvent(activeCoinpack));
            }
            else if (activeCoinpack == null && oldGame != null) {
                // Deactivation is reported only when the stage-update check above did not fire.
                eventPublisher.emit(new CoinpackDeactivatedEvent());
            }
        }
    }


    public void publishSnapshot(SubscribableObservable.SubscriptionEvent<CoinpackEvent> event) {
        // Only AddedEvent subscription events trigger a snapshot; other subscription events are
        // ignored.
        if (event instanceof SubscribableObservable.AddedEvent) {
            LogFacade.info("publishing snaptop to: " + event.observer.toString());
            sendCurrentState(event.observer);
        }
    }


    public void sendCurrentState(ValueObserver<? super CoinpackEvent> observer) {
        synchronized (stateLock) {
            // Always sends the active-stage event first, with a null coinpack when none is active,
            // then the last countdown if one exists.
            observer.onChanged(new CoinpackStageActiveEvent(activeCoinpack));
            if (activeCoinpack != null && currentCountdown != null) {
                observer.onChanged(currentCountdown);
            }
        }
    }


    public TimedCoinpackShopItem getActiveCoinpack() {
        TimedCoinpackShopItem timedCoinpackShopItem = null;
        synchronized (stateLock) {
            timedCoinpackShopItem = activeCoinpack;
        }
        return timedCoinpackShopItem;
    }


    /**
     * Picks the first non-null pack in array order with computeBaseCredits() <= now <
     * getCreditsPerCurrency(). Example: windows [0,100) and [50,200) at now 60 pick the first. A
     * null array or no match gives null.
     */
    TimedCoinpackShopItem findActiveCoinpack(long now, TimedCoinpackShopItem[] coinpacks) {
        if (coinpacks == null) {
            return null;
        }
        for (TimedCoinpackShopItem coinpack : coinpacks) {
            if (coinpack == null) {
                continue;
            }
            if (coinpack.computeBaseCredits() <= now && coinpack.getCreditsPerCurrency() > now) {
                return new TimedCoinpackShopItem(coinpack);
            }
        }
        return null;
    }


    @Override
    public void onEvent(StateMessage message) {
        // A BroadcastMessage stops the timer; a BroadcastSignal only restarts it, without
        // reloading coinpacks from the model.
        if (message instanceof BroadcastMessage) {
            synchronized (timerLock) {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            }
        }
        else if (message instanceof BroadcastSignal) {
            scheduleCountdown();
        }
    }
}
