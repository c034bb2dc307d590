package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * BoosterManager is responsible for fetching and storing current booster list
 * <p>
 * {@link BoosterManager#refreshBoosters(Lifecycle)} fetches the boosters <br>
 * <br>
 * {@link BoosterManager#getEvents()} returns notification stream <br>
 * Listen on {@link BoosterManager.Event} for main events <br>
 * Listen on inner classes ({@link BoosterManager.BoostersEvent} {@link BoosterEvent}) for specific listeners
 * <br>
 * All boosters are stored in {@link UserProfile}
 */
public class BoosterManager implements DependencyCollector, StateMessageListener, ValueObserver {

    /**
     * boostersLock guards removal from the cached list.
     * timerLock guards only timerTask.
     */
    private final Object boostersLock = new Object();
    private final UserProfile boosterStore;
    private final NrgsClient boosterRepository;
    private final TaskScheduler clock;
    private final StringResolver notifier;
    private final StringLookup stringProvider;
    private final AppConfig userSession;
    private final SubscribableObservable<Event> eventBus;

    private final Object timerLock = new Object();
    private Cancelable timerTask;
    private List<Booster> cachedBoosters;

    public BoosterManager(UserProfile boosterStore, NrgsClient boosterRepository, TaskScheduler clock, StringResolver notifier, StringLookup stringProvider, AppConfig userSession) {
        this.boosterStore = boosterStore;
        this.boosterRepository = boosterRepository;
        this.clock = clock;
        this.notifier = notifier;
        this.stringProvider = stringProvider;
        this.eventBus = new NotifyingObservable<>();
        this.userSession = userSession;
    }

    public void start() {
        eventBus.subscribers().subscribe(this);
        boosterStore.addObserver(this, "boosters");
    }

    public ChainableTask<Object, Boolean> fetchBoosters(Lifecycle lifecycle) {
        return BoosterRewards.getRewardListObservable(boosterRepository, notifier, lifecycle, userSession.getBoostersSupported()).then(new ChainableTask<List<Booster>, Object>() {
            @Override
            public void process(List<Booster> boosters) {
                // Not under boostersLock: storing restarts the timer, whose running tick holds the task's lock and waits for boostersLock.
                boosterStore.setBoosters(boosters);
                diffBoosters(boosters);
                onSuccess(boosters);
            }
        }).invert();
    }

    public void refreshBoosters(Lifecycle lifecycle) {
        fetchBoosters(lifecycle).startWith(null);
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> properties) {
        // react only to changes of the boosters property
        if (model instanceof UserProfile && properties.contains("boosters")) {
            // Only boosters whose end time is after now are diffed, and each change of the
            // boosters property restarts the one-second timer.
            diffBoosters(boosterStore.getBoostersAbove(System.currentTimeMillis()));
            startTimer();
        }
    }

    private void startTimer() {
        synchronized (timerLock) {
            // The old task is cancelled before being replaced, so at most one periodic task runs
            // at a time.
            if (timerTask != null) {
                // restart the timer
                timerTask.cancel();
            }

            // every second publish the remaining times
            // and remove expired boosters
            timerTask = Scheduler.schedulePeriodic(clock, new Scheduler.RepeatCallback() {
                @Override
                public boolean call() {
                    synchronized (boostersLock) {
                        if (cachedBoosters == null) {
                            // Returning false stops repetition until the next boosters change or
                            // BroadcastSignal restarts it.
                            return false;
                        }
                    }
                    // Times are posted before expired entries are removed. A booster that ends in
                    // this tick gets its ExpiredEvent without a last time event.
                    postRemainingTimes(cachedBoosters);
                    removeExpired(cachedBoosters);
                    // Repeats only while boosters remain. An emptied list stops the timer.
                    return cachedBoosters != null && !cachedBoosters.isEmpty();
                }
            }, 1000);
        }
    }

    private void removeExpired(List<Booster> boosters) {
        synchronized (boostersLock) {
            if (boosters == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            Iterator<Booster> iterator = boosters.iterator();
            while (iterator.hasNext()) {
                Booster booster = iterator.next();
                // Strict less-than keeps a booster whose end time equals now for one more tick.
                // Null entries are skipped, not removed.
                if (booster != null && booster.getEndTime() < currentTime) {
                    eventBus.emit(new ExpiredEvent(booster));
                    iterator.remove();
                }
            }
        }
    }

    private void postRemainingTimes(List<Booster> boosters) {
        long currentTime = System.currentTimeMillis();
        for (Booster booster : boosters) {
            long remaining = booster.getEndTime() - currentTime;
            // Zero or negative remaining time emits nothing. Such boosters are left for
            // removeExpired.
            if (remaining > 0) {
                eventBus.emit(new RemainingTimeEvent(booster,
                        AdvantageHelper.formatRemainingTimeWithLimit(remaining,
                                stringProvider.lookupInContext("loc_day"),
                                stringProvider.lookupInContext("loc_days"),
                                stringProvider.lookupInContext("loc_hour"),
                                stringProvider.lookupInContext("loc_hours"),
                                999, false)));
            }
        }
    }

    //Checks if list contains boosters with given boosterType
    private boolean containsType(List<Booster> list, final Booster.BoosterType type) {
        List<Booster> filtered = CollectionUtils.filter(list, new Function<Boolean, Booster>() {
            @Override
            public Boolean apply(Booster fromObject) {
                // Matches by type only, so several boosters of one type count as one.
                return fromObject.getType() == type;
            }
        });
        return filtered.size() > 0;
    }

    /**
     * The diff is by type, not by instance. A booster replaced by another of the same type emits
     * neither an added nor an expired event. The new list is copied into the cache, so later
     * expiry removals never touch the list the caller passed in.
     */
    private void diffBoosters(List<Booster> newer) {
        synchronized (boostersLock) {
            // compare with the cached list; without one,
            // publish all boosters with ADDED events
            if (cachedBoosters != null) {
                for (Booster booster : newer) {
                    // A type that exists in both lists emits nothing, even if its end time changed.
                    if (!containsType(cachedBoosters, booster.getType())) {
                        eventBus.emit(new AddedEvent(booster));
                    }
                }

                // types missing from the new list are reported as expired
                for (Booster booster : cachedBoosters) {
                    if (!containsType(newer, booster.getType())) {
                        eventBus.emit(new ExpiredEvent(booster));
                    }
                }

            } else {
                for (Booster booster : newer) {
                    eventBus.emit(new AddedEvent(booster));
                }
            }
            // replace cached list with new fetched list
            cachedBoosters = new ArrayList<Booster>(newer);
        }
    }

    @Override
    public void onEvent(StateMessage message) {
        // A stop signal cancels and clears the task. Any other BroadcastSignal starts, or
        // restarts, it.
        if (message instanceof BroadcastMessage) {
            synchronized (timerLock) {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            }
        } else if (message instanceof BroadcastSignal) {
            startTimer();
        }
    }

    public ValueObservable<Event> getEvents() {
        return eventBus;
    }

    /** Callers' name for {@link #getEvents}. */
    public ValueObservable<Event> getObservable() {
        return getEvents();
    }

    public ValueObservable<Event> getBoosterEvents() {
        return getEvents();
    }

    @Override
    public void onChanged(Object o) {
        // Assumes every change delivered here is a subscription event from the bus subscribed to
        // in start().
        onEvent((SubscribableObservable.SubscriptionEvent) o);
    }

    public void onEvent(SubscribableObservable.SubscriptionEvent<Event> event) {
        // Any subscription event other than a RemovedEvent triggers a direct push of the current
        // active boosters to that one observer only, not a broadcast on the bus.
        if (!(event instanceof SubscribableObservable.RemovedEvent)) {
            publishBoosters(event.observer);
        }
    }

    private void publishBoosters(ValueObserver<? super Event> observer) {
        long currentTime = System.currentTimeMillis();
        // find all active boosters
        List<Booster> boosters = boosterStore.getBoostersAbove(currentTime);
        observer.onChanged(new BoostersEvent(boosters));
    }

    public static class Event {
    }

    public static class BoostersEvent extends Event {
        public final HashMap<Booster.BoosterType, Booster> boostersByType;

        BoostersEvent(List<Booster> boosters) {
            boostersByType = CollectionUtils.reduce(boosters, new Reducer<HashMap<Booster.BoosterType, Booster>, Booster>() {
                @Override
                public HashMap<Booster.BoosterType, Booster> reduce(HashMap<Booster.BoosterType, Booster> memo, Booster value) {
                    // When several boosters share a type, the later one in the list overwrites the
                    // earlier.
                    memo.put(value.getType(), value);
                    return memo;
                }
            }, new HashMap<Booster.BoosterType, Booster>());
        }
    }

    public static class BoosterEvent extends Event {
        public final Booster booster;

        BoosterEvent(Booster boost) {
            this.booster = boost;
        }
    }

    public static class AddedEvent extends BoosterEvent {
        public AddedEvent(Booster booster) {
            super(booster);
        }
    }

    public static class ExpiredEvent extends BoosterEvent {
        public ExpiredEvent(Booster booster) {
            super(booster);
        }
    }

    public static class RemainingTimeEvent extends BoosterEvent {
        /**
         * formatted remaining time
         */
        public final String text;

        RemainingTimeEvent(Booster booster, String text) {
            super(booster);
            this.text = text;
        }
    }
}
