/*
 * Keeps the race list in RaceModel current and turns leaderboard traffic into LeaderboardEvent
 * values on its own observable. Availability updates arrive through onChanged and are dispatched
 * by handleUpdate. A full leaderboard response goes through updateRaces, which filters the races
 * and re-arms a periodic tick, while top-ten and per-user messages patch single races by
 * copy-on-write in modifyRace. Each tick emits a countdown for every unfinished active race and
 * compares fresh store snapshots with cached ones, emitting RacesChangedEvent when they differ.
 * racesLock guards store writes and refreshLock the tick handle; start must run before any update
 * is received.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LeaderboardManager implements DependencyCollector, StateMessageListener, ValueObserver {

    private final Object racesLock = new Object();
    private final Object refreshLock = new Object();
    private final GameClient client;
    private final TaskScheduler scheduler;
    private final RaceModel raceStore;
    private final GameListModel itemLookup;
    private final UserProfile profile;
    private final AppCheats config;
    private final StringLookup dispatcher;
    private final ValueObservable<LeaderboardEvent> eventPublisher;
    private final AppConfig featureFlags;
    private final ValueObservable<Availability> updatePublisher;
    private final SocketConnection environment;
    /**
     * Handle of the periodic tick. It is replaced under refreshLock and set to null when a
     * BroadcastMessage stops ticking.
     */
    private Cancelable refreshTask;
    /**
     * Store snapshots from the last accepted comparison: cachedRaces holds active races,
     * cachedLeaderboards all races from getRaces, and cachedRaceGroups ended races. All three are
     * null until the first refreshSnapshots or BroadcastMessage.
     */
    private List<Race> cachedRaces;
    private List<Race> cachedLeaderboards;
    private List<Race> cachedRaceGroups;


    public static class RaceDetailsEvent extends RaceEvent {

        public final Race.Podium details;


        public RaceDetailsEvent(Race race, Race.Podium details) {
            super(race);
            this.details = details;
        }
    }


    /**
     * Its secondsRemaining is whole seconds, truncated by scheduleCountdowns.
     */
    public static class RaceCountdownEvent extends RaceEvent {

        public final long secondsRemaining;


        RaceCountdownEvent(Race race, long secondsRemaining) {
            super(race);
            this.secondsRemaining = secondsRemaining;
        }
    }




    /**
     * Carries no data; it is emitted when compared race lists differ and after every started or
     * ended leaderboard message.
     */
    public static class RacesChangedEvent extends LeaderboardEvent {

    }



    public static class RacesTopTenEvent extends RaceEvent {

        public final List<Race.RankEntry> topTen;


        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OnRacesTopTen{");
            // Prints -1 as the id when the event carries no race.
            sb.append("raceId=").append(race != null ? race.raceId : -1);
            sb.append(", topTen=").append(topTen);
            sb.append('}');
            return sb.toString();
        }


        public RacesTopTenEvent(Race race, List<Race.RankEntry> topTen) {
            super(race);
            this.topTen = topTen;
        }
    }


    /**
     * Emitted by handleUpdate with the stored races named in a LeaderBoardEndedMessage.
     */
    public static class RacesListEvent extends LeaderboardEvent {

        public final List<Race> races;


        public RacesListEvent(List<Race> races) {
            this.races = races;
        }
    }


    /**
     * Emitted by handleUpdate with the stored races named in a LeaderBoardStartedMessage.
     */
    public static class RacesUpdateEvent extends LeaderboardEvent {

        public final List<Race> races;


        public RacesUpdateEvent(List<Race> races) {
            this.races = races;
        }
    }


    public static class RaceEvent extends LeaderboardEvent {

        public final Race race;


        RaceEvent(Race race) {
            this.race = race;
        }
    }


    /**
     * Common base type for every event published on eventPublisher.
     */
    public static class LeaderboardEvent {

    }


    public LeaderboardManager(GameClient client, SocketConnection environment, ValueObservable<Availability> updatePublisher, TaskScheduler scheduler, RaceModel raceStore, GameListModel itemLookup, AppConfig featureFlags, UserProfile profile,
                              AppCheats config, StringLookup dispatcher) {
        this.client = client;
        this.scheduler = scheduler;
        this.raceStore = raceStore;
        this.itemLookup = itemLookup;
        this.profile = profile;
        this.config = config;
        this.dispatcher = dispatcher;
        // The event observable is created and owned here. updatePublisher may be null, in which
        // case start never subscribes to it.
        this.eventPublisher = new SimpleObservable<>();
        this.featureFlags = featureFlags;
        this.updatePublisher = updatePublisher;
        this.environment = environment;
    }


    public void start() {
        // Subscribes whenever races are not OFF. A feature state other than ON still subscribes,
        // but buildRefreshCallback then does nothing.
        if (featureFlags.getRacesSupported() != AppConfig.FeatureState.OFF) {
            if (updatePublisher != null) {
                updatePublisher.subscribe(this);
            }
            profile.addObserver(this, "userId");
        }
    }


    @Override
    public void collectDependencies(DataModel dataModel, Set<String> changedKeys) {
        // Reacts only to a UserProfile change that includes userId and leaves a non-null id; a
        // cleared id starts nothing.
        if (dataModel instanceof UserProfile && changedKeys.contains("userId") && profile.getUserId() != null) {
            synchronized (racesLock) {
                buildRefreshCallback().start();
            }
        }
    }


    public VoidTask buildRefreshCallback() {
        // Any state other than ON yields an already-completed task, so callers can start or chain
        // the result unconditionally.
        if (featureFlags.getRacesSupported() != AppConfig.FeatureState.ON) {
            return VoidTask.completedSignal();
        }

        return new VoidTask() {
            @Override
            public void process(Object param) {
                RaceUtils.showLeaderboard(client, profile.getUserId(), config, null);
                // Completes as soon as the showLeaderboard call returns, without waiting for any
                // leaderboard data to arrive.
                complete();
            }
        };
    }


    private void updateRaces(List<Race> races) {
        synchronized (racesLock) {
            // Drops races whose raceType RaceModel reports as unavailable for the current flags,
            // then prunes their game ids. Function's first type argument is the result (Boolean)
            // and the second is the input (Race).
            races = filterKnownItems(CollectionUtils.filter(races, new Function<Boolean, Race>() {
                @Override
                public Boolean apply(Race race) {
                    return raceStore.isRaceAvailable(race.raceType, featureFlags);
                }
            }));

            // Stores the filtered list and restarts the tick, so every accepted leaderboard
            // response resets the periodic schedule.
            raceStore.setRaces(races);
            scheduleRefresh();
        }
    }


    /**
     * Mutates each Race in place, keeping only the ids GameListModel knows; for example, gameIds
     * [5, 7] with only 5 known becomes [5]. A race left with no known games stays in the list with
     * an empty gameIds.
     */
    private List<Race> filterKnownItems(List<Race> races) {
        for (Race race : races) {
            List<Integer> availableRaceItems = new ArrayList<>();
            for (int itemId : race.gameIds) {
                if (itemLookup.getGameById(itemId) != null) {
                    availableRaceItems.add(itemId);
                }
            }
            race.gameIds = availableRaceItems;
        }
        return races;
    }


    private void notifyIfListsChanged(List<Race> oldRaces, List<Race> newRaces, List<Race> oldActiveRaces, List<Race> newActiveRaces) {
        // Emits at most one RacesChangedEvent, since || skips the second comparison once the first
        // reports a difference.
        if (listsDiffer(oldRaces, newRaces) || listsDiffer(oldActiveRaces, newActiveRaces)) {
            eventPublisher.emit(new RacesChangedEvent());
        }
    }


    static boolean listsDiffer(List<Race> list1, List<Race> list2) {
        // Both null counts as unchanged; exactly one null counts as changed.
        if (list1 == null) {
            return list2 != null;
        }
        else if (list2 != null) {
            // Checks both directions because hasChangedRace walks only its first list, so a race
            // present only in list2 is seen only by the second call. The |= operator does not
            // short-circuit, so both calls always run.
            boolean listsDiffer = false;
            listsDiffer |= hasChangedRace(list1, list2);
            listsDiffer |= hasChangedRace(list2, list1);
            return listsDiffer;
        }
        return true;
    }


    private static boolean hasChangedRace(List<Race> list1, List<Race> list2) {
        // Pairs races by raceId and leaves the content comparison to Race.equals, returning on the
        // first mismatch.
        for (final Race race : list1) {
            final Race race2 = CollectionUtils.findFirst(list2, new Function<Boolean, Race>() {
                @Override
                public Boolean apply(Race mRace) {
                    return mRace.raceId == race.raceId;
                }
            });
            if (!race.equals(race2)) {
                return true;
            }
        }
        return false;
    }


    private void scheduleRefresh() {
        synchronized (refreshLock) {
            // Cancels any earlier tick before scheduling a new one, so at most one periodic task
            // is held in refreshTask.
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = Scheduler.schedulePeriodic(scheduler, new Scheduler.RepeatCallback() {
                @Override
                public boolean call() {
                    List<Race> activeRaces;
                    // Copies the active list reference under racesLock so it is not read
                    // mid-update, then emits and compares outside the lock.
                    synchronized (racesLock) {
                        activeRaces = raceStore.getActiveRaces();
                    }

                    scheduleCountdowns(activeRaces);
                    refreshSnapshots();
                    // Returns true on every tick; ticking is stopped from outside through cancel
                    // in scheduleRefresh or onEvent.
                    return true;
                }
            }, new long[]{1000L});
        }
    }


    public void refreshSnapshots() {
        // The first call, or any call after a cache has become null, only fills the caches and
        // emits nothing.
        if (cachedRaces == null || cachedLeaderboards == null || cachedRaceGroups == null) {
            cachedRaces = raceStore.getActiveRaces();
            cachedLeaderboards = raceStore.getRaces();
            cachedRaceGroups = raceStore.getAllEndedRaces();
        }
        else {
            List<Race> activeRaces = raceStore.getActiveRaces();
            List<Race> races = raceStore.getRaces();
            List<Race> endedRaces = raceStore.getAllEndedRaces();
            // Compares only when all three store lists exist and the active or ended count has
            // changed, so a content change with equal counts is not caught here. Example: 3 cached
            // active races against 2 now triggers the comparison and replaces all three caches.
            if (activeRaces != null && races != null && endedRaces != null && (activeRaces.size() != cachedRaces.size() || endedRaces.size() != cachedRaceGroups.size())) {

                notifyIfListsChanged(cachedLeaderboards, races, cachedRaces, activeRaces);

                cachedRaces = activeRaces;
                cachedLeaderboards = races;
                cachedRaceGroups = endedRaces;
            }
        }
    }


    private void scheduleCountdowns(List<Race> races) {

        // We don't notify for races that already ended...
        final long now = System.currentTimeMillis();
        for (final Race race : races) {

            // Seconds are truncated: 1500 ms left emits 1 and 999 ms emits 0. Races with an
            // endTime at or before now get no event.
            final long millis = race.endTime - now;
            if (millis > 0) {
                eventPublisher.emit(new RaceCountdownEvent(race, millis / 1000));
            }
        }
    }


    @Override
    public void onEvent(StateMessage message) {
        // A BroadcastMessage stops ticking and reseeds all three caches from the store, so later
        // comparisons start from the current state. A BroadcastSignal runs the refresh callback
        // with no delay.
        if (message instanceof BroadcastMessage) {
            synchronized (refreshLock) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
            }
            cachedRaces = raceStore.getActiveRaces();
            cachedLeaderboards = raceStore.getRaces();
            cachedRaceGroups = raceStore.getAllEndedRaces();
        }
        else if (message instanceof BroadcastSignal) {
            refreshAfterDelay(0);
        }
    }


    private void refreshAfterDelay(int delayMs) {
        // Wraps the refresh task in a delay of delayMs milliseconds and starts it on
        // ExecutorHolder.threadPool rather than on the caller's thread.
        VoidTask fetchRaces = buildRefreshCallback();
        ChainableTask<Object, Object> delayedRefreshCallback = fetchRaces.delay(delayMs, TimeUnit.MILLISECONDS);
        ResultTask.onExecutor(ExecutorHolder.threadPool, delayedRefreshCallback).start();
    }


    public ValueObservable<LeaderboardEvent> getEventPublisher() {
        return eventPublisher;
    }

    /** Callers' names for {@link #getEventPublisher}. */
    public ValueObservable<LeaderboardEvent> getEventSource() {
        return getEventPublisher();
    }

    public ValueObservable<LeaderboardEvent> getEvents() {
        return getEventPublisher();
    }

    public ValueObservable<LeaderboardEvent> getObservable() {
        return getEventPublisher();
    }

    public ValueObservable<LeaderboardEvent> getStateObservable() {
        return getEventPublisher();
    }


    @Override
    public void onChanged(Object event) {
        // Expects Availability values from updatePublisher; anything else fails the cast.
        handleUpdate((Availability) event);
    }


    public void handleUpdate(Availability update) {
        if (update instanceof NewLeaderBoardMessage) {
            LogFacade.info("-OnNewLeaderboardAvailable");
            // Waits for the configured races fetch delay before running the refresh callback.
            refreshAfterDelay(featureFlags.getRacesFetchDelay());

        }
        else if (update instanceof LeaderBoardStartedMessage) {
            eventPublisher.emit(new RacesUpdateEvent(raceStore.getRacesById(((LeaderBoardStartedMessage) update).values)));
            eventPublisher.emit(new RacesChangedEvent());
        }
        else if (update instanceof LeaderBoardEndedMessage) {
            eventPublisher.emit(new RacesListEvent(raceStore.getRacesById(((LeaderBoardEndedMessage) update).values)));
            eventPublisher.emit(new RacesChangedEvent());
        }
        else if (update instanceof LeaderBoardTop10Message) {
            applyRaceEntries(((LeaderBoardTop10Message) update).topRanksByBoard);
        }
        else if (update instanceof LeaderBoardUserUpdateMessage) {
            applyRaceDetails(((LeaderBoardUserUpdateMessage) update).leaderBoardUpdates);
        }
        else if (update instanceof AtPlayResponse) {
            AtPlayResponse response = (AtPlayResponse) update;
            // Only responses carrying a LeaderBoard entry update the races. The store is then
            // compared against the caches, which stay unchanged here; while the caches are still
            // null, any non-null store list counts as a change.
            if (response.dataByType.containsKey(ChallengeEndpoint.LeaderBoard)) {
                updateRaces(RaceUtils.parseLeaderboard(response.dataByType));

                List<Race> activeRaces = raceStore.getActiveRaces();
                List<Race> races = raceStore.getRaces();
                notifyIfListsChanged(cachedLeaderboards, races, cachedRaces, activeRaces);
            }
        }
    }


    /**
     * Maps a race id to RaceModel's race; the callers drop null results with filterNotNull.
     */
    private static Function<Race, Integer> raceLookupMapper(final RaceModel raceModel) {
        return new Function<Race, Integer>() {

            @Override
            public Race apply(Integer input) {
                return raceModel.getRaceById(input);
            }
        };
    }


    public List<Race> applyRaceEntries(final Map<Integer, List<LeaderBoardEntry>> entriesByRace) {

        // For each race id the store knows, replaces its rank entries through modifyRace, re-reads
        // the race and emits a RacesTopTenEvent for it. Ids with no stored race are skipped.
        return Streams.fromCollection(entriesByRace.keySet()).map(raceLookupMapper(raceStore)).filterNotNull().map(new Function<Race, Race>() {

            @Override
            public Race apply(Race input) {
                final int raceId = input.raceId;
                final List<LeaderBoardEntry> entries = entriesByRace.get(input.raceId);

                modifyRace(raceId, new ValueConsumer<Race>() {

                    @Override
                    public void accept(Race value) {
                        value.setRankEntries(entries);
                    }
                });

                // Re-read because modifyRace stored a new Race copy; input is the old instance
                // without the new entries.
                return raceStore.getRaceById(raceId);
            }

        }).forEach(new ValueConsumer<Race>() {

            @Override
            public void accept(Race value) {
                eventPublisher.emit(new RacesTopTenEvent(value, value.rankEntries));
            }

        }).toList();
    }


    /** The cheats' names for {@link #applyRaceEntries} and {@link #applyRaceDetails}. */
    public List<Race> setTopRanks(final Map<Integer, List<LeaderBoardEntry>> entriesByRace) {
        return applyRaceEntries(entriesByRace);
    }

    public List<Race> setPlayerRanks(final Map<Integer, LeaderBoardUpdate> detailsByRace) {
        return applyRaceDetails(detailsByRace);
    }

    public List<Race> applyRaceDetails(final Map<Integer, LeaderBoardUpdate> detailsByRace) {

        // Same flow as applyRaceEntries, but it sets a new Race.Podium built from each
        // LeaderBoardUpdate and emits a RaceDetailsEvent.
        return Streams.fromCollection(detailsByRace.keySet())
                .map(raceLookupMapper(raceStore))
                .filterNotNull()
                .map(new Function<Race, Race>() {

                    @Override
                    public Race apply(Race input) {
                        final int raceId = input.raceId;
                        final LeaderBoardUpdate podium = detailsByRace.get(raceId);

                        modifyRace(raceId, new ValueConsumer<Race>() {

                            @Override
                            public void accept(Race value) {
                                value.podium = new Race.Podium(podium);
                            }
                        });

                        return raceStore.getRaceById(raceId);
                    }

                })
                .forEach(new ValueConsumer<Race>() {

                    @Override
                    public void accept(Race value) {
                        eventPublisher.emit(new RaceDetailsEvent(value, value.podium));
                    }
                })
                .toList();
    }


    /**
     * Copy-on-write under racesLock: only races with a matching id are copied, passed to the
     * consumer and swapped in, others keep their instances, and the store receives a new list.
     * Holders of the old list or old Race see no change. A null consumer just swaps in an
     * unmodified copy.
     */
    private void modifyRace(final int raceId, final ValueConsumer<Race> consumer) {
        synchronized (racesLock) {
            final List<Race> currentList = CollectionUtils.map(raceStore.getRaces(), new Function<Race, Race>() {

                @Override
                public Race apply(Race input) {
                    if (input.raceId == raceId) {
                        Race entry = new Race(input);
                        if (consumer != null) {
                            consumer.accept(entry);
                        }
                        return entry;
                    }
                    return input;
                }
            });
            raceStore.setRaces(currentList);
        }
    }
}
