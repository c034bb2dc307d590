/*
 * Shows the ranking of one race as a list. The ranks are loaded from RaceModel on resume, on
 * setLeaderboard and, with animation, when a matching leaderboard event arrives. The list style is
 * a bitmask of display modes. It decides whether an empty ranking still shows the list and whether
 * the "scores in preparation" label may appear. The user's last known points are kept between
 * loads so that the view animates the score only when it has changed.
 */
package unnamed;

import java.util.ArrayList;

public class RankListController extends ComponentWidget<LobbyNavigator, AppMvcController> implements ValueObserver {
    /**
     * Each LIST_STYLE value is a single bit tested with & against listStyle, so styles can be
     * combined.
     */
    public static final int LIST_STYLE_LONG_UPCOMING = 2;
    public static final int LIST_STYLE_LONG_RESULT = 1;
    public static final String PROPERTY_BLENDING_ENABLED = "blending enabled";
    public static final int LIST_STYLE_SIDEBAR_EXPANDED = 4;
    public static final int LIST_STYLE_SIDEBAR_COLLAPSED = 8;
    /**
     * Property key ('list style') of the integer bitmask encoding the display styles of the list
     */
    public static final String PROPERTY_LIST_STYLE = "list style";
    public static final int ITEM_ANIMATE_USER_SCORE = 0x8000;
    public static final int ITEM_CURRENT_USER = 0x1000;
    public static final int ITEM_HAS_GAP_SEPARATOR = 0x4000;
    public static final int ITEM_TOP_THREE = 0x2000;
    public static final String PROPERTY_ANIMATE_USER_SCORE = "animate user score";
    /**
     * View option holding the {@link ValueConsumer}&lt;Double&gt; passed to {@link #setSizeChangedCallback}.
     */
    public static final String PROPERTY_ON_LIST_SIZE_CHANGED_CALLBACK = "PROPERTY_ON_LIST_SIZE_CHANGED_CALLBACK";
    public static final int LIST_RANKS = IdGenerator.nextId();
    public static final int LABEL_CURRENTLY_NO_RANKS = IdGenerator.nextId();
    private final RaceModel rankProvider;
    private final boolean includeCurrentUser;
    /**
     * Points of the user's own entry at the last load, 0 when absent. Compared with the next load
     * to decide whether to animate.
     */
    private long userScore;
    private Race leaderboard;
    private final String scope;
    private final int maxRanks;
    private int listStyle;

    @Override
    public void onChanged(Object ev) {
        // Every event from the subscribed source is cast to a LeaderboardEvent before filtering.
        onRankingEvent((LeaderboardManager.LeaderboardEvent) ev);
    }

    public RankListController(StateBase state, int stateId, LobbyNavigator navigator, ControllerFacade view, Race leaderboard, RaceModel provider, String scope, boolean observeAppLifecycle, int listStyle, int maxRanks, boolean includeCurrentUser) {
        super(state, stateId, navigator, view);
        this.leaderboard = leaderboard;
        this.rankProvider = provider;
        this.scope = scope;
        this.maxRanks = maxRanks;
        this.includeCurrentUser = includeCurrentUser;
        this.listStyle = listStyle;
        getView().putOption(PROPERTY_LIST_STYLE, listStyle);

        if (observeAppLifecycle) {
            // Only when asked, lobby events are observed through a lifecycle dispatcher bound to
            // enter and leave. Without this, ranks reload only on resume or setLeaderboard.
            DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).subscribe(new ObservableSubscription<>(getContext().getLobbyState().getEventSource(), this));
        }
    }

    public void setSizeChangedCallback(ValueConsumer<Double> callback) {
        ControllerFacade view = getView();
        view.putOption(PROPERTY_ON_LIST_SIZE_CHANGED_CALLBACK, callback);
    }

    @Override
    public void initialize() {
        super.initialize();
        ControllerFacade view = getView();
        view.setFlagWithLabel(LIST_RANKS, false, "ranks");
        view.setPageTitle(LABEL_CURRENTLY_NO_RANKS, getString("loc_leaderboard_scores_in_preparation"));
    }

    @Override
    public void onResume(int enterDirection, Object nextEvent) {
        super.onResume(enterDirection, nextEvent);
        loadRanks(false);
    }

    private void loadRanks(final boolean animate) {
        final Race race = leaderboard;
        if (race != null) {
            // The race is captured before scheduling, so a later setLeaderboard does not change
            // which race this run loads.
            ExecutorHelper.executeOnPrimary(new Runnable() {

                @Override
                public void run() {
                    final ArrayDataSource rankData = ArrayDataSource.fromCollection(rankProvider.getRaceEntries(race.raceId, maxRanks, scope, getString("loc_leaderboard_ranks_current_user"), includeCurrentUser));
                    final Race.RankEntry self = (Race.RankEntry) Streams.fromSource(rankData).filter(new Condition<Race.RankEntry>() {
                        @Override
                        public boolean test(Race.RankEntry entry) {
                            return entry.isSelf;
                        }
                    }).first();
                    // Animation needs both a caller asking for it and a change in the user's
                    // points. Example: the last load saw 100 points, an event-driven reload sees
                    // 150, so the score animates and userScore becomes 150. A reload on resume
                    // passes false and never animates.
                    final boolean animateNow = (self != null && self.points != userScore);
                    userScore = self != null ? self.points : 0;
                    getView().putOption(PROPERTY_ANIMATE_USER_SCORE, animate && animateNow);
                    getView().putOption(PROPERTY_BLENDING_ENABLED, animate);
                    // The upcoming style always counts as having data. Otherwise the list is shown
                    // only if its first entry has a non-empty nickname; if not, an empty source
                    // replaces it.
                    boolean hasRankData = (listStyle & LIST_STYLE_LONG_UPCOMING) > 0 || (rankData.size() > 0 && ((Race.RankEntry) rankData.get2(0)).nickname != null && !((Race.RankEntry) rankData.get2(0)).nickname.isEmpty());
                    getView().getStore().setDataSource(LIST_RANKS, hasRankData ? rankData : ArrayDataSource.fromCollection(new ArrayList<Race.RankEntry>()));
                    // Hide the "Scores in preparation" label in the collapsed sidebar style
                    boolean hideNow = (listStyle & LIST_STYLE_SIDEBAR_COLLAPSED) > 0;
                    // Show the label if there are no ranks, the leaderboard is active and the label should be shown at all
                    getItemPublisher().setVisible(LABEL_CURRENTLY_NO_RANKS, !hasRankData && race.isActive() && !hideNow);
                }
            });
        } else {
            // Without a race the list is cleared and the "in preparation" label is hidden.
            getListController().setDataSource(LIST_RANKS, ArrayDataSource.fromCollection(new ArrayList<Race.RankEntry>()));
            getItemPublisher().setVisible(LABEL_CURRENTLY_NO_RANKS, false);
        }
    }

    public void onRankingEvent(LeaderboardManager.LeaderboardEvent event) {
        // Only race details and top-ten events for an equal race trigger a reload, and that reload
        // is animated.
        if (event instanceof LeaderboardManager.RaceDetailsEvent || event instanceof LeaderboardManager.RacesTopTenEvent) {
            Race race = ((LeaderboardManager.RaceEvent) event).race;
            if (leaderboard != null && leaderboard.equals(race)) {
                loadRanks(true);
            }
        }
    }

    void setLeaderboard(Race race) {
        leaderboard = race;
        // The score baseline is reset so that an earlier race's points are not compared with the
        // new one.
        userScore = 0;
        loadRanks(false);
    }
}
