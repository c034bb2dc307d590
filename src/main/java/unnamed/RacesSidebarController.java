/*
 * Manages the race sidebar, an expanded and a collapsed RacesPanel that share one race-type
 * selection callback. On the in-transition it picks a race type, preferring one whose active race
 * includes the current game, and sets the expanded state from that. Selecting a type first loads
 * thumbnails and series for the race's games not loaded yet, then refreshes both panels.
 * Leaderboard events reload the current race or add the user's new points. getPointsDelta compares
 * current totals with the baseline taken on the in-transition.
 */
package unnamed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hosts the expanded and collapsed race panels, and tracks how many points the user gained since
 * onInTransitionComplete.
 */
public class RacesSidebarController extends ComponentWidget<LobbyNavigator, GameContext> implements ValueListener, ValueObserver {
    public static final String PROPERTY_CURRENT_RACE_TYPE = "current_race_type";
    public static final String PROPERTY_SIDEBAR_EXPANDED = "sidebar_expanded";
    public static final int ANIM_EXPAND = IdGenerator.nextId();
    public static final int ANIM_COLLAPSE = IdGenerator.nextId();
    public static final int BUTTON_TOGGLE = IdGenerator.nextId();
    /**
     * Static, so these sets are shared by every instance and persist across sidebars. Ids and
     * categories enter them only after a successful load.
     */
    private static final Set<Integer> loadedIds = new HashSet<>();
    private static final Set<String> loadedKeys = new HashSet<>();
    /**
     * initialPoints is the baseline from onInTransitionComplete, and gainedPoints accumulates from list
     * events. getPointsDelta combines both.
     */
    private int initialPoints;
    /**
     * Written only by getPointsDelta, as a cache of the latest total.
     */
    private int currentPoints;
    private int gainedPoints;
    private ValueConsumer<Boolean[]> expandCallback;
    private boolean expanded;
    private final GameInfo game;
    private UserProfile resources;
    private RaceModel raceRepository;
    private ValueConsumer<Race.RaceType> raceSelectCallback;
    private RacesPanel expandedSidebar;
    private RacesPanel collapsedSidebar;

    @Override
    public void onChanged(Object event) {
        this.onRaceEvent((LeaderboardManager.LeaderboardEvent) event);
    }

    public RacesSidebarController(StateBase state, int id, LobbyNavigator navigator, GameInfo game, ValueConsumer<Boolean[]> expandCallback) {
        super(state, id, navigator);
        this.expandCallback = expandCallback;
        // This initial value is replaced in onInTransitionComplete once a race type has been
        // chosen.
        this.expanded = true;
        this.game = game;
        this.resources = navigator.getTimeline();
        this.raceRepository = navigator.isMuted().getRaceModel();
        // The selection stores the type as the current_race_type option, loads assets for that
        // type's active race, then refreshes the collapsed panel and then the expanded one.
        this.raceSelectCallback = new CancelableDelegate<>(this, new ValueConsumer<Race.RaceType>() {
            @Override
            public void accept(Race.RaceType raceType) {
                RacesSidebarController.this.getView().putOption("current_race_type", raceType);
                Race race = RacesSidebarController.this.raceRepository.getActiveRace(raceType);
                RacesSidebarController.this.loadAndRun(race, buildSelectNotifier(raceType, RacesSidebarController.this.collapsedSidebar, RacesSidebarController.this.expandedSidebar));
            }
        });
        this.expandedSidebar = new RacesPanel(this.getState(), LobbyNavigator.ComponentKeys.RACES_SIDEBAR_EXPANDED, this.getComponent(), this.raceSelectCallback, true);
        this.collapsedSidebar = new RacesPanel(this.getState(), LobbyNavigator.ComponentKeys.RACES_SIDEBAR_COLLAPSED, this.getComponent(), this.raceSelectCallback, false);
        this.addChild(this.expandedSidebar);
        this.addChild(this.collapsedSidebar);
        // Events from the lobby state observable arrive in onChanged, which casts each one to a
        // LeaderboardEvent.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).attach(new ObservableSubscription<>(this.getContext().getLobbyState().getStateObservable(), this));
    }

    /**
     * The panels are captured when the notifier is built, so later nulling of the fields in
     * onDestroy does not reach a notifier that is already pending.
     */
    private static Runnable buildSelectNotifier(final Race.RaceType raceType, final RacesPanel firstPanel, final RacesPanel secondPanel) {
        return new Runnable() {
            @Override
            public void run() {
                if (firstPanel != null) {
                    firstPanel.refreshRace(raceType);
                }

                if (secondPanel != null) {
                    secondPanel.refreshRace(raceType);
                }

            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ControllerFacade view = this.getView();
        view.logMessage(BUTTON_TOGGLE, null, "toggle");
        // Registers this instance so that toggle-button changes reach onValueChanged.
        view.getNavigation().addListener(this);
    }

    /**
     * Calls refresh on each panel that still exists; after onDestroy both are null and nothing
     * happens.
     */
    public void stopSidebars() {
        if (this.expandedSidebar != null) {
            this.expandedSidebar.refresh();
        }

        if (this.collapsedSidebar != null) {
            this.collapsedSidebar.refresh();
        }

    }

    @Override
    public void onInTransitionComplete(int id, Object data) {
        super.onInTransitionComplete(id, data);
        AppConfig settings = this.getComponent().getModel().getUserSettings();
        List<Race.RaceType> raceTypes = this.raceRepository.getAvailableRaceTypes(settings);
        // prefer the race type whose active race includes the current game
        Race.RaceType raceType = Streams.fromCollection(raceTypes).filter(new Condition<Race.RaceType>() {
            @Override
            public boolean test(Race.RaceType type) {
                Race race = RacesSidebarController.this.raceRepository.getActiveRace(type);
                return race != null && race.gameIds.indexOf(RacesSidebarController.this.game.getDefaultValue()) >= 0;
            }
        }).first();
        // The callback gets {expanded, false} here, while the toggle path in onValueChanged passes
        // true as the second element.
        this.expanded = raceType != null;
        this.getView().putOption("sidebar_expanded", Boolean.valueOf(this.expanded));
        if (this.expandCallback != null) {
            this.expandCallback.accept(new Boolean[]{this.expanded, false});
        }

        if (!this.expanded) {
            // With no type containing this game, the sidebar starts collapsed on the first
            // available type, or on none if the list is empty.
            raceType = ListUtils.first(raceTypes);
        }

        if (raceType != null) {
            this.raceSelectCallback.accept(raceType);
        }

        // The baseline is taken after the selection, so getPointsDelta measures from this moment.
        this.initialPoints = this.computeTotalPoints();
    }

    public int computeTotalPoints() {
        List<Race> races = this.raceRepository.getActiveRaces();
        int total = 0;
        // A null or empty race list gives 0. Each rank entry's points are added and then cast to
        // int.
        if (races != null && races.size() > 0) {
            for (Race race : races) {
                if (race != null) {
                    Race.RankEntry entry = race.findRankEntry(this.resources.getUserId());
                    if (entry != null) {
                        total = (int) (total + entry.points);
                    }
                }
            }
        }

        return total;
    }

    @Override
    public void onValueChanged(int id) {
        // Ignored once onDestroy has cleared expandCallback.
        if (id == BUTTON_TOGGLE && this.expandCallback != null) {
            this.expanded = !this.expanded;
            this.getContext().getEventTracker().track(TrackingEvent.Events.inGame(this.expanded));
            // The toggle flag is cleared before the callback runs and set again by the runnable
            // posted under ANIM_EXPAND or ANIM_COLLAPSE.
            this.getFlags().setFlag(BUTTON_TOGGLE, false);
            this.expandCallback.accept(new Boolean[]{this.expanded, true});
            this.getView().getSettings().post(this.expanded ? ANIM_EXPAND : ANIM_COLLAPSE, new Runnable() {
                @Override
                public void run() {
                    RacesSidebarController.this.getFlags().setFlag(RacesSidebarController.BUTTON_TOGGLE, true);
                }
            });
        }

    }

    // loads thumbnails and series for games not loaded yet, then runs the callback
    private void loadAndRun(Race race, final Runnable onFinished) {
        // A null race, or one with no game ids, skips loading and runs onFinished straight away
        // when one is given.
        if (race != null && race.gameIds != null && !race.gameIds.isEmpty()) {
            final Set<Integer> newGameIds = new HashSet<>();
            for (Integer gameId : race.gameIds) {
                if (gameId != null && !loadedIds.contains(gameId)) {
                    newGameIds.add(gameId);
                }
            }

            // Game info comes from the game list component's filter state, and ids without a
            // matching game add no category.
            GameListModel gameList = ((GameListComponent) this.getContext().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY)).getFilterState();
            final Set<String> newCategories = new HashSet<>();
            for (Integer gameId : newGameIds) {
                GameInfo gameInfo = gameList.getGameById(gameId.intValue());
                String category = gameInfo != null ? gameInfo.getCategory() : null;
                if (category != null && !loadedKeys.contains(category)) {
                    newCategories.add(category);
                }
            }

            // Both task groups run together. The ids and categories are recorded only by the
            // success handler, while onFinished is set as the finalizer, separate from that
            // handler.
            ResultTask.allOf(new ChainableTask[]{GameThumbnails.createThumbnailTasks((AppMvcController) this.getContext(), newGameIds), GameThumbnails.createSeriesLoadTasks((AppMvcController) this.getContext(), newCategories)}).setSuccessHandler(new ValueConsumer<Object[]>() {
                @Override
                public void accept(Object[] results) {
                    RacesSidebarController.loadedIds.addAll(newGameIds);
                    RacesSidebarController.loadedKeys.addAll(newCategories);
                }
            }).setFinalizer(onFinished).start();
        } else if (onFinished != null) {
            onFinished.run();
        }

    }

    public Race.RaceType getCurrentRaceType() {
        // Returns null until a race type has been selected.
        return (Race.RaceType) this.getView().getOption("current_race_type");
    }

    private static Runnable buildChangeNotifier(final Race.RaceType raceType, final RacesPanel firstPanel, final RacesPanel secondPanel) {
        return new Runnable() {
            @Override
            public void run() {
                if (firstPanel != null) {
                    firstPanel.refreshRace(raceType);
                }

                if (secondPanel != null) {
                    secondPanel.refreshRace(raceType);
                }

            }
        };
    }

    public void onRaceEvent(LeaderboardManager.LeaderboardEvent event) {
        if (event instanceof LeaderboardManager.RacesChangedEvent) {
            Race.RaceType raceType = this.getCurrentRaceType();
            Race race = this.raceRepository.getActiveRace(raceType);
            this.loadAndRun(race, buildChangeNotifier(raceType, this.collapsedSidebar, this.expandedSidebar));
        } else if (event instanceof LeaderboardManager.RacesListEvent) {
            for (Race race : ((LeaderboardManager.RacesListEvent) event).races) {
                if (race != null) {
                    Race.RankEntry entry = race.findRankEntry(this.resources.getUserId());
                    if (entry != null) {
                        this.gainedPoints = (int) (this.gainedPoints + entry.points);
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy(int id) {
        // Clears the callbacks and panels before the parent teardown, so later toggles and
        // stopSidebars calls do nothing.
        this.expandCallback = null;
        this.expandedSidebar = null;
        this.collapsedSidebar = null;
        this.raceSelectCallback = null;
        super.onDestroy(id);
    }

    public int getPointsDelta() {
        this.currentPoints = this.computeTotalPoints();
        // Trace: initialPoints 120, current total 150 and gainedPoints 30 give 150 - 120 + 30 =
        // 60. A negative result is returned as 0.
        int delta = this.currentPoints - this.initialPoints + this.gainedPoints;
        return delta < 0 ? 0 : delta;
    }
}
