/*
 * Lets the user search the full game list and launch a game from a popup. addView wires the search
 * input, the auto-start checkbox and the list to this state's callbacks. onPostCreateView then
 * loads the games, sorts them in place and shows all of them. Each text change re-runs
 * filterGames, which rebuilds filteredGames, the result count and the list data source. A list
 * selection indexes into that filtered list and starts the chosen game through the state machine.
 */
package com.rennonex.app.mvc.components.nrgs_user_fun.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppMvcController;
import unnamed.ArrayDataSource;
import unnamed.BottomHintEvent;
import unnamed.CollectionUtils;
import unnamed.ControllerFacade;
import unnamed.DismissHelper;
import unnamed.FlagListener;
import unnamed.GameInfo;
import unnamed.GameItemStatesEvent;
import unnamed.GameListComponent;
import unnamed.GameStartModel;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.ScreenOrigin;
import unnamed.SelectionCallback;
import unnamed.TextChangeListener;
import unnamed.Function;
import unnamed.UserFunController;

/**
 * State for searching games by ID or title.
 * Provides a popup interface for filtering and selecting games from the complete game list.
 * Supports auto-start configuration and direct game launching from search results.
 */
public class StateGameSearch extends StatePopupBase<UserFunController, AppMvcController> implements FlagListener, TextChangeListener, SelectionCallback {

    /**
     * View IDs are drawn from IdGenerator when the class loads. They address widgets through the
     * view facade and tell the shared flag, text and selection callbacks which widget fired.
     */
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LIST_ALL_GAMES = IdGenerator.nextId();
    public static final int INPUT_GAME_SEARCH = IdGenerator.nextId();
    public static final int START_GAME_CHECKBOX = IdGenerator.nextId();
    public static final int GAME_RESULT = IdGenerator.nextId();

    public static final String DEFAULT_RESULT_TEXT = "Search results: ";
    public static final String DEFAULT_SEARCH_TEXT = "Search for either the game ID or title";
    public static final String AUTO_START_GAME_TEXT = "Automatically start the game";

    /**
     * Set by the first startGame call and never cleared here, so one instance launches at most one
     * game however many selections arrive.
     */
    private boolean gameStarted;
    private ControllerFacade view;
    private LobbyNavigator popupComponent;
    private GameInfo[] games;
    /**
     * Rebuilt on every filter run; selection indexes from the list refer to this list, not to
     * games.
     */
    private List<GameInfo> filteredGames;

    public StateGameSearch(int id, int parentId, AppMvcController context, boolean historize, UserFunController component) {
        super(id, parentId, context, historize, component);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        view.setPageTitle(LABEL_TITLE, "Game Search");
        view.setLabel(INPUT_GAME_SEARCH, null);

        this.popupComponent = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
        // The checkbox starts from the stored platform setting, and onFlagChanged writes each
        // toggle back.
        boolean autoStart = getNotifier().getPlatformSettings().isAutoStartGame();
        view.logMessageWithFlag(START_GAME_CHECKBOX, AUTO_START_GAME_TEXT, null, autoStart);
        view.setFlagWithLabel(LIST_ALL_GAMES, false, "all games");
        // Registers this state with the store, renderer and cache so its selection, text and flag
        // callbacks receive events.
        view.getStore().setSelectionListener(LIST_ALL_GAMES, this);
        view.getRenderer().addListener(this);
        view.getCache().addListener(this);
        this.view = view;
    }

    @Override
    public void onEnter(int previousScreenId, Object targetScreenId) { super.onEnter(previousScreenId, targetScreenId); }

    @Override
    public void onFlagChanged(int viewId, boolean flag) {
        // Only the auto-start checkbox is handled; other flag changes are ignored.
        if (viewId == START_GAME_CHECKBOX) {
            getNotifier().getPlatformSettings().setAutoStartGame(flag);
        }
    }

    @Override
    public void onPostCreateView(int transitionId, Object view) {
        super.onPostCreateView(transitionId, view);
        this.games = ((GameListComponent) getComponent(GameListComponent.COMPONENT_KEY)).getModels().getListModel().getGames();
        // Arrays.asList is backed by the array, so sorting the list reorders games itself. The
        // comparator orders by trimmed ID despite the helper's name, e.g. " b7" sorts after "a9".
        Collections.sort(Arrays.asList(this.games), new Comparator() {

            public int compare(Object o1, Object o2) {
                return compareByName((GameInfo) o1, (GameInfo) o2);
            }

            public int compareByName(GameInfo game1, GameInfo game2) {
                return game1.getId().trim().compareTo(game2.getId().trim());
            }
        });
        getViewState().getListController().setVisible(LIST_ALL_GAMES, true);
        // An empty query splits into a single empty word, which every text contains, so the
        // initial list shows all games.
        filterGames("");
    }

    /**
     * Filters games based on search query matching name or ID.
     * Supports multiple search terms separated by whitespace.
     *
     * @param query search query to filter games
     */
    public void filterGames(final String query) {
        this.filteredGames = CollectionUtils.filter(this.games, new Function<Boolean, GameInfo>() {

            @Override
            public Boolean apply(GameInfo gameInfo) {
                // The searchable text is the game's default value, a space and the lowercased ID,
                // e.g. 123 and "FooSlot" give "123 fooslot".
                String customName = gameInfo.getDefaultValue() + " " + gameInfo.getId().toLowerCase();

                // Every whitespace-separated word must appear somewhere in that text. With the
                // example above, " Foo  12 " becomes ["foo", "12"] and matches, while "foo 9"
                // fails on "9".
                String[] words = query.toLowerCase().trim().split("\\s+");
                for (String word : words) {
                    if (!customName.contains(word)) {
                        return false;
                    }
                }
                return true;
            }
        });

        getViewContainer().setText(GAME_RESULT, DEFAULT_RESULT_TEXT + this.filteredGames.size());
        getViewState().getListController().setDataSource(LIST_ALL_GAMES, ArrayDataSource.fromCollection(this.filteredGames));
    }

    @Override
    public void onSelectionChanged(int listId, int[] selectionIndexes) {
        // Only a single, in-range selection is acted on; multi-selections and indexes beyond the
        // current filtered list are ignored.
        if (listId == LIST_ALL_GAMES && selectionIndexes.length == 1 && selectionIndexes[0] >= 0 &&
                selectionIndexes[0] < this.filteredGames.size()) {

            GameInfo selectedGame = this.filteredGames.get(selectionIndexes[0]);
            if (selectedGame != null) {
                Integer gameId = selectedGame.getDefaultValue();
                // Skips the launch if another state has become current, so a late selection event
                // cannot start a game from elsewhere.
                if (getStateMachine().getCurrentState() instanceof StateGameSearch) {
                    ((GameListComponent)getNotifier().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY)).getFilterOptions().setTriggeredFrom(ScreenOrigin.Cheat);
                    DismissHelper.dismissIfPossible(view);
                    startGame(gameId);
                }
            }
        }
    }

    /**
     * Starts a game with the specified ID.
     * Handles state transitions and game launching based on auto-start settings.
     *
     * @param gameId unique identifier of the game to start
     */
    private void startGame(int gameId) {
        StateMachine stateMachine = getStateMachine();
        if (!this.gameStarted) {
            this.gameStarted = true;
            GameStartModel startGameDialogProperties = ((GameListComponent) getComponent(GameListComponent.COMPONENT_KEY)).getFilterOptions();
            // The state stack is popped before the launch event is dispatched.
            stateMachine.popStateToCategory(-1001, 1212, null);
            startGameDialogProperties.setTriggeredFrom(ScreenOrigin.Cheat);
            // Auto-start dispatches BottomHintEvent with the game ID; otherwise
            // GameItemStatesEvent is dispatched with it.
            if (getNotifier().getPlatformSettings().isAutoStartGame()) {
                stateMachine.dispatchEvent(BottomHintEvent.create(gameId));
            } else {
                stateMachine.dispatchEvent(GameItemStatesEvent.create(gameId));
            }
            if (getTimeline()) {
                getSessionInfo();
            }
        }
    }

    @Override
    public void deliver(int viewId, String value) {
        // Each text change in the search input refilters immediately; text from other fields is
        // ignored.
        if (viewId == INPUT_GAME_SEARCH) {
            filterGames(value);
        }
    }
}
