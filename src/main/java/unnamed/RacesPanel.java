/*
 * Builds the races section of the sidebar from three children (an info area, a game thumbnail list
 * and a rank list) and switches them between race types. Layout changes reach the view as facade
 * options: heights reported by the children, the available-pages flags computed in initialize, and
 * the selected type paired with its race. The tab and paging buttons only hand the wanted type to
 * the race listener. selectRace and refreshRace are the calls that change currentRace and update
 * the children. The expanded flag picks which child layouts and buttons are created.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Component used to display races information in the sidebar, either expanded or collapsed.
 */
public class RacesPanel extends ComponentWidget<LobbyNavigator, AppMvcController> implements ValueListener, ValueObserver {

    // Layout: properties.
    public static final String PROPERTY_PAGES_AVAILABLE = "propertyPageAvailable";
    /**
     * Option keys written through the facade. The height keys carry Double values from the
     * children's size callbacks, and PROPERTY_TYPE_AND_RACE carries a two-element array of race
     * type and race.
     */
    public static final String PROPERTY_GAME_LIST_HEIGHT_CHANGED = "propertyGameListUpdated";
    public static final String PROPERTY_RANKS_LIST_HEIGHT_CHANGED = "propertyRanksListHeightChanged";
    public static final String PROPERTY_INFO_AREA_HEIGHT_CHANGED = "propertyInfoAreaHeightChanged";
    public static final String PROPERTY_TYPE_AND_RACE = "propertyTypeAndRace";

    // Layout: widgets.
    public static final int BUTTON_FLASH_RACE = IdGenerator.nextId();
    /**
     * Button ids come from IdGenerator when the class loads; of these, only BUTTON_NEXT_PAGE is
     * created in the collapsed layout.
     */
    public static final int BUTTON_DAILY_RACE = IdGenerator.nextId();
    public static final int BUTTON_WEEKLY_RACE = IdGenerator.nextId();
    public static final int BUTTON_SPECIAL_RACE = IdGenerator.nextId();
    public static final int BUTTON_NEXT_PAGE = IdGenerator.nextId();
    public static final int BUTTON_PREVIOUS_PAGE = IdGenerator.nextId();

    // Races.
    private final List<Race.RaceType> availableRaces = new ArrayList<>();
    /**
     * availableRaces is filled by initialize in Flash, Daily, Weekly, Special order, skipping
     * unavailable types, and is the cycle used by paging; currentRace stays Flash until selectRace
     * runs.
     */
    private Race.RaceType currentRace = Race.RaceType.Flash;

    // Misc.
    private ValueConsumer<Race.RaceType> raceListener;

    // Widgets, controllers.
    private final boolean expanded;
    private final RacesSidebarInfo infoArea;
    private final GameListController gameThumbs;
    private final RankListController ranksList;

    /**
     * The expanded flag selects the info-area key, the grid or vertical thumbnail layout and the
     * rank list size; children are added only after all three are built.
     */
    RacesPanel(StateBase state, int parentRef, LobbyNavigator navigator, ValueConsumer<Race.RaceType> raceListener, boolean expanded) {
        super(state, parentRef, navigator);

        this.raceListener = raceListener;
        this.expanded = expanded;

        // Controllers, widgets.
        this.infoArea = new RacesSidebarInfo(state, expanded?LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_EXPANDED:LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_COLLAPSED, navigator, expanded, RacesPanel.updateProperty(getFacade(), PROPERTY_INFO_AREA_HEIGHT_CHANGED));
        this.gameThumbs = new GameListController(state, this.expanded?LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID:LobbyNavigator.ComponentKeys.GAME_THUMBS_VERTICAL, navigator, getFacade(), ScreenOrigin.LeaderboardsIngame, false, this.expanded);
        // Expanded sidebars show 4 ranks and collapsed ones 8.
        int maxRanks = this.expanded ? 4 : 8;
        this.ranksList = new RankListController(state, LobbyNavigator.ComponentKeys.RACES_RANKS, navigator, getFacade(), null, getComponent().isMuted().getRaceModel(), getComponent().getTimeline().getUserId(), true, maxRanks, 6, true);
        // The info area gets its height callback through its constructor, while the rank list gets
        // it here under PROPERTY_RANKS_LIST_HEIGHT_CHANGED.
        this.ranksList.setSizeChangedCallback(RacesPanel.updateProperty(getFacade(), PROPERTY_RANKS_LIST_HEIGHT_CHANGED));

        addChild(this.infoArea);
        addChild(this.gameThumbs);
        addChild(this.ranksList);
    }

    /**
     * Turns a facade option key into a Double consumer, so a child can report a measured height
     * without knowing the facade or the key; each call overwrites the previous value.
     */
    private static ValueConsumer<Double> updateProperty(final ControllerFacade facade, final String name) {
        return new ValueConsumer<Double>() {
            @Override
            public void accept(Double value) {
                facade.putOption(name, value);
            }
        };
    }

    /**
     * Expects a Race.RaceType; any other object fails the cast with ClassCastException.
     */
    @Override
    public void onChanged(Object raceId) {
        Race.RaceType raceType = (Race.RaceType) raceId;
        selectRace(raceType);
    }

    @Override
    public void initialize() {
        super.initialize();
        final ControllerFacade facade = getFacade();
        // Button value changes from here on arrive in onValueChanged.
        getButtons().addListener(this);

        // Tabs-related widgets.
        if (expanded) {
            // Race tabs and the previous-page button exist only when expanded; the next-page
            // button is added in both layouts.
            facade.addButton(BUTTON_FLASH_RACE, "", "");
            facade.addButton(BUTTON_DAILY_RACE, "", "");
            facade.addButton(BUTTON_WEEKLY_RACE, "", "");
            facade.addButton(BUTTON_SPECIAL_RACE, "", "");
            facade.addButton(BUTTON_PREVIOUS_PAGE, "", "");
        }
        facade.addButton(BUTTON_NEXT_PAGE, "", "");

        // Set pages available.
        RaceModel raceModel = getComponent().isMuted().getRaceModel();
        AppConfig appConfig = getComponent().getModel().getAppConfig();
        // Slots 0 to 3 hold availability for Flash, Daily, Weekly and Special, matching the index
        // passed in each call below.
        boolean[] pagesAvailable = new boolean[4];
        collectAvailableRace(Race.RaceType.Flash,   0, raceModel, appConfig, pagesAvailable);
        collectAvailableRace(Race.RaceType.Daily,   1, raceModel, appConfig, pagesAvailable);
        collectAvailableRace(Race.RaceType.Weekly,  2, raceModel, appConfig, pagesAvailable);
        collectAvailableRace(Race.RaceType.Special, 3, raceModel, appConfig, pagesAvailable);
        facade.putOption(PROPERTY_PAGES_AVAILABLE, pagesAvailable);
    }

    private void collectAvailableRace(Race.RaceType raceType,
                                      int index,
                                      RaceModel raceModel,
                                      AppConfig appConfig,
                                      boolean[] pagesAvailable) {
        // The assignment inside the condition both records the flag and decides whether the type
        // joins availableRaces, keeping the two in step; with Daily unavailable, slot 1 is false
        // and Daily is missing from the paging cycle.
        if ((pagesAvailable[index] = raceModel.isRaceAvailable(raceType, appConfig))) {
            this.availableRaces.add(raceType);
        }
    }

    @Override
    public void onResume2(int params, Object raceId) {
        super.onResume2(params, raceId);

        // The game-list height callback is attached on each resume rather than in the constructor.
        this.gameThumbs.setCallbacks(null, null, RacesPanel.updateProperty(getFacade(), PROPERTY_GAME_LIST_HEIGHT_CHANGED));
    }

    /**
     * A null race still publishes its type with a null race and empties the game list, so games
     * from the previous type do not stay on screen.
     */
    private void updateRaceInfo(Race.RaceType raceType, Race race) {
        // Update title, subtitle.
        getFacade().putOption(PROPERTY_TYPE_AND_RACE, new Object[] {raceType, race});

        // Update the list of games.
        this.gameThumbs.updateGameIds(race != null ? race.gameIds : new ArrayList<>());
    }

    /*
     * Public API.
     */

    /**
     * Changes the race type. Update title, subtitle and the list of games (if applicable).
     * @param raceType The race tier to select.
     */
    public synchronized void selectRace(Race.RaceType raceType) {
        // currentRace is set first so that refreshRace and the paging buttons see the new type.
        this.currentRace = raceType;

        // Title, subtitle, game list.
        Race race = getComponent().isMuted().getRaceModel().getActiveRace(raceType);
        updateRaceInfo(raceType, race);

        // Race sidebar flags.
        infoArea.setRace(raceType);

        // Race leaderboard.
        this.ranksList.setLeaderboard(race);
    }

    /**
     * Refresh view and list of users on an active race change.
     * @param raceType The race in question.
     */
    synchronized void refreshRace(Race.RaceType raceType) {
        // Changes to types other than the one on screen are ignored; unlike selectRace, this
        // leaves infoArea alone.
        if (raceType == this.currentRace) {

            // Title, subtitle, game list.
            Race race = getComponent().isMuted().getRaceModel().getActiveRace(raceType);
            updateRaceInfo(raceType, race);

            // Rank list.
            this.ranksList.setLeaderboard(race);
        }
    }

    /*
     * Callbacks
     */

    @Override
    public void onValueChanged(int id) {
        // A tab for the type already shown does nothing; otherwise the type is only passed to
        // raceListener, and currentRace changes only when selectRace is called.
        if (id == BUTTON_FLASH_RACE && this.currentRace != Race.RaceType.Flash) {
            this.raceListener.accept(Race.RaceType.Flash);
        } else if (id == BUTTON_DAILY_RACE && this.currentRace != Race.RaceType.Daily) {
            this.raceListener.accept(Race.RaceType.Daily);
        } else if (id == BUTTON_WEEKLY_RACE && this.currentRace != Race.RaceType.Weekly) {
            this.raceListener.accept(Race.RaceType.Weekly);
        } else if (id == BUTTON_SPECIAL_RACE && this.currentRace != Race.RaceType.Special) {
            this.raceListener.accept(Race.RaceType.Special);
        } else if (id == BUTTON_NEXT_PAGE || id == BUTTON_PREVIOUS_PAGE) {
            boolean nextPage = id == BUTTON_NEXT_PAGE;
            // If currentRace is not in availableRaces, indexOf gives -1, so next lands on index 0
            // and previous on -2, which falls back to the last entry.
            int index = this.availableRaces.indexOf(this.currentRace);
            int adjustedIndex = nextPage ? index + 1 : index - 1;
            // Paging wraps both ways. Take availableRaces of Flash and Weekly with Weekly current
            // (index 1): next gives 2, which is past the end, so Flash is chosen. Previous from
            // Flash gives -1 and picks Weekly.
            this.raceListener.accept(nextPage?adjustedIndex<this.availableRaces.size()?this.availableRaces.get(adjustedIndex):this.availableRaces.get(0):adjustedIndex>=0?this.availableRaces.get(adjustedIndex):this.availableRaces.get(this.availableRaces.size() - 1));
        }
    }

    /*
     * Section: Parent callbacks.
     */

    void refresh() {
        // Only reloads the game thumbnails; race info and ranks are untouched.
        this.gameThumbs.refreshItems();
    }

    @Override
    public void onRemove(int params) {
        // Drops the listener reference before the parent's removal runs.
        this.raceListener = null;
        super.onRemove(params);
    }
}
