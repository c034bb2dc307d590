/*
 * Shows a list of game thumbnails and lets the player switch to another game from it. setGameIds
 * or updateGameIds look up each id in the GameListModel of the GameListComponent child and wrap it
 * in a GameListEntry. The entries go to an anonymous AbstractListPresenter, which builds one
 * GameThumbItem per entry. A thumbnail click runs the selection callback and then onGameSelected.
 * That method either returns to the game already running or disables every thumb, sets the
 * switching flag and pops states to start the chosen game. Thumb enabled states are recomputed
 * from the state machine, the current game and switching on resume, on refreshItems and when a
 * game switch completes.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGTAGame;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.ArrayList;
import java.util.List;

public class GameListController extends ComponentWidget<LobbyNavigator, AppMvcController> {
    public static final int LIST_GAME_THUMBS = IdGenerator.nextId();

    /**
     * View option that is set (to null) whenever the entries of the game list have been replaced.
     */
    public static final String PROPERTY_GAMES_LIST_UPDATED = "propertyGamesListUpdated";
    /**
     * View option holding the {@link ValueConsumer}&lt;Double&gt; passed to {@link #setCallbacks}.
     */
    public static final String PROPERTY_ON_LIST_SIZE_CHANGED_CALLBACK = "propertyOnListSizechangedCallback";
    /**
     * Boolean view option: whether the list uses an internal scrollview.
     */
    public static final String PROPERTY_USE_INTERNAL_SCROLLVIEW = "propertyUseInternalScrollview";
    /**
     * Boolean view option: whether jackpot values are shown on the game list items.
     */
    public static final String PROPERTY_SHOW_JACKPOT_VALUES = "propertyShowJackpotValues";

    /**
     * Owns the thumbnail presenters; onDestroy sets it to null, which is why most methods check it
     * before touching its children.
     */
    private AbstractListPresenter gameListAdapter;

    /**
     * Entries currently pushed to the adapter, in the order of the requested ids; rebuilt on every
     * setGameIds or updateGameIds call.
     */
    private List<GameListEntry> gameEntries;
    /**
     * Set when a switch to another game has been started. While true, isInteractionAllowed returns
     * false, so only the running game's thumb stays enabled. It is cleared by the timed-event
     * callback set up in onGameSelected.
     */
    private boolean switching;
    private Runnable onSelectionChanged;
    private ValueConsumer<ControllerFacade> viewCallback;

    private ScreenOrigin layout;
    private final boolean useInternalScrollview;

    public GameListController(StateBase state, int id, LobbyNavigator navigator, ControllerFacade view, ScreenOrigin layout, boolean useInternalScrollview, boolean showJackpotValues) {
        super(state, id, navigator, view);
        this.layout = layout;
        this.useInternalScrollview = useInternalScrollview;

        // Only GameListEntry items produce a presenter; any other item type yields null. Each
        // thumb shares this controller's screen and navigator and keeps its entry for the game id.
        gameListAdapter = new AbstractListPresenter(LIST_GAME_THUMBS, getScreen()) {

            @Override
            public ViewStateContainer createPresenter(ControllerFacade view, Object item, int index) {
                if (item instanceof GameListEntry) {
                    return new GameThumbItem(getScreen(), view, getComponent(), (GameListEntry) item);
                } else {
                    return null;
                }
            }
        };

        getView().putOption(PROPERTY_SHOW_JACKPOT_VALUES, showJackpotValues);
    }

    /**
     * The list-size callback is not stored in a field; it is handed to the view as an option. The
     * other two callbacks are read later, the selection callback on every thumb click and the view
     * callback on every onEnter.
     */
    public void setCallbacks(Runnable onSelectionChanged, ValueConsumer<ControllerFacade> viewCallback, ValueConsumer<Double> callback) {
        this.onSelectionChanged = onSelectionChanged;
        this.viewCallback = viewCallback;
        ControllerFacade view = getView();
        view.putOption(PROPERTY_ON_LIST_SIZE_CHANGED_CALLBACK, callback);
    }

    /**
     * Pairs a game with whether its thumb was selectable when the list was built, as decided by
     * isSelectable.
     */
    public static class GameListEntry {
        public final GameInfo game;
        public final boolean enabled;

        GameListEntry(GameInfo game, boolean enabled) {
            this.game = game;
            this.enabled = enabled;
        }
    }


    @Override
    public void initialize() {
        super.initialize();

        // The game-thumb list is registered as a child and as the list provider for
        // LIST_GAME_THUMBS, so the list controller can ask the adapter for item presenters.
        view.setFlagWithLabel(LIST_GAME_THUMBS, false, "game list");
        addChild(gameListAdapter);

        getListController().setProvider(LIST_GAME_THUMBS, gameListAdapter);
        view.putOption(PROPERTY_USE_INTERNAL_SCROLLVIEW, useInternalScrollview);
    }

    /**
     * The argument is a game's default value, the same number GameThumbItem reports on click and
     * isGameRunning compares against. Selecting the running game only pops back to it; any other
     * game needs isInteractionAllowed to be true, otherwise the click does nothing.
     */
    private void onGameSelected(int defaultValue) {
        StateMachine machine = getScreen().getStateMachine();
        if (isGameRunning(defaultValue)) {
            // game is running, just pop up to game.
            machine.popStateToCategory(-1003, 1212, null);
        } else if (isInteractionAllowed()) {
            // All thumbs are disabled before the switch so that no second game can be picked while
            // this one loads.
            if (gameListAdapter != null) {
                for (Object item : gameListAdapter.getChildren()) {
                    if (item instanceof GameThumbItem) {
                        ((GameThumbItem) item).setEnabledState(false);
                    }
                }
            }
            // The component must exist as a child under COMPONENT_KEY; only its filter options may
            // be missing.
            GameStartModel options = ((GameListComponent) getChildAt(GameListComponent.COMPONENT_KEY)).getFilterOptions();
            if (options != null) {
                // may be null at setup
                options.setTriggeredFrom(layout);
            }

            // works only in the lobby or in the game
            if (machine.containsStateId(LobbyNavigator.StateKeys.GAME)) {
                // With a game already on the stack, the switch goes through the game state. The
                // callback passed to handleTimedEvent clears switching and re-enables the thumbs
                // once the game state has handled the new level.
                switching = true;
                machine.popStateToCategory(-1003, 1212, null);
                StateBase top = machine.getCurrentState();
                if (top instanceof StateGTAGame) {
                    ((StateGTAGame) top).handleTimedEvent(LevelFlag.ofLevel(defaultValue), new Runnable() {
                        @Override
                        public void run() {
                            switching = false;
                            updateItemStates();
                        }
                    });
                }
            } else if (machine.containsStateId(LobbyNavigator.StateKeys.LOBBY)) {
                // From the lobby, states are popped to the lobby category, and then a
                // BottomHintEvent carrying the chosen game id is passed while popping the next
                // state.
                switching = true;
                machine.popStateToCategory(-1001, 1212, null);
                machine.popState(BottomHintEvent.create(defaultValue));
            }
        }
    }

    /**
     * A thumb is enabled if it shows the game currently running, or if interaction is allowed at
     * all. Example: game 42 runs and switching is true; thumb 42 gets true and every other thumb
     * gets false. With no GAME state on the stack, gameLocked stays -1 and only
     * isInteractionAllowed decides.
     */
    private void updateItemStates() {
        if (gameListAdapter != null) {
            GameInfo currentGame = getComponent().isMuted().getCurrentGameModel() != null
                    ? getComponent().isMuted().getCurrentGameModel().getCurrentGame() : null;
            int gameLocked = -1;
            if (getScreen().getStateMachine().containsStateId(LobbyNavigator.StateKeys.GAME) && currentGame != null) {
                gameLocked = currentGame.getDefaultValue();
            }
            boolean allowed = isInteractionAllowed();
            for (Object item : gameListAdapter.getChildren()) {
                if (item instanceof GameThumbItem) {
                    GameThumbItem thumb = (GameThumbItem) item;
                    thumb.setEnabledState(thumb.getGameId().intValue() == gameLocked || allowed);
                }
            }
        }
    }

    @Override
    public void onResume(int direction, Object previousEvent) {
        super.onResume(direction, previousEvent);
        // Listeners are rebound before the enabled states are refreshed, so every thumb present on
        // resume reacts to clicks.
        bindItemCallbacks();
        updateItemStates();
    }

    /**
     * Each thumb's click first runs the optional onSelectionChanged callback and then
     * onGameSelected with the clicked game's id. Called again after every setItems so that thumbs
     * in the new list get the listener too.
     */
    private void bindItemCallbacks() {
        for (Object item : gameListAdapter.getChildren()) {
            if (item instanceof GameThumbItem) {
                GameThumbItem thumbPresenter = (GameThumbItem) item;
                thumbPresenter.setClickListener((ValueConsumer) new CancelableDelegate(this, new ValueConsumer<Integer>() {

                    @Override
                    public void accept(Integer defaultValue) {
                        if (onSelectionChanged != null) {
                            onSelectionChanged.run();
                        }
                        onGameSelected(defaultValue);
                    }
                }));
            }
        }
    }

    @Override
    public void onEnter(int enterDirection, Object nextEvent) {
        super.onEnter(enterDirection, nextEvent);
        // The view is handed out on each enter, not only the first time.
        if (viewCallback != null) {
            viewCallback.accept(getView());
        }
    }

    @Override
    public void onRemove(int exitDirection) {
        super.onRemove(exitDirection);
    }

    @Override
    public void onDestroy(int exitDirection) {
        super.onDestroy(exitDirection);
        // Dropping the adapter makes updateItemStates, onGameSelected and addGamesToList skip
        // their list work from here on.
        gameListAdapter = null;
    }

    /**
     * Interaction is allowed when no state of category -1003 is open, or when the running game's
     * slot game says it may close. Even then it is blocked while a switch is in progress. With no
     * GAME state, canSwitchGame is false.
     */
    private boolean isInteractionAllowed() {
        boolean dialogNotOpen = !getComponent().getStateMachine().containsCategory(-1003);
        // check if the currently open game supports game switch
        StateGameBase game = (StateGameBase) getComponent().getStateMachine().findStateById(LobbyNavigator.StateKeys.GAME);
        boolean canSwitchGame = (game != null) && (game.getSlotGame() != null) && game.getSlotGame().mayCloseGame();
        // if we are not in the midst of another switch
        return (dialogNotOpen || canSwitchGame) && !switching;
    }

    /**
     * True only when a GAME state is on the stack and the current game's default value equals the
     * argument. Otherwise gameLocked stays -1.
     */
    private boolean isGameRunning(int defaultValue) {
        int gameLocked = -1;
        if (getScreen().getStateMachine().containsStateId(LobbyNavigator.StateKeys.GAME)
                && getComponent().isMuted().getCurrentGameModel() != null) {
            GameInfo currentGame = getComponent().isMuted().getCurrentGameModel().getCurrentGame();
            if (currentGame != null) {
                gameLocked = currentGame.getDefaultValue();
            }
        }
        return gameLocked == defaultValue;
    }

    /**
     * Decides each entry's enabled flag when the list is built. The running game is always
     * selectable, even during a switch.
     */
    private boolean isSelectable(int gameId) {
        return isInteractionAllowed() || isGameRunning(gameId);
    }

    /**
     * Sets the ids of the games shown in the list.
     */
    public void setGameIds(List<Integer> gamesInfo) {
        // Always starts from a new empty list. If the list model is null, the adapter keeps its
        // old items.
        GameListComponent odds = (GameListComponent) getChildAt(GameListComponent.COMPONENT_KEY);
        GameListModel models = odds.getModels().getListModel();

        gameEntries = new ArrayList<GameListEntry>();
        addGamesToList(gamesInfo, models);
    }

    /**
     * Unlike setGameIds, this does nothing at all when the list model is null, and it reuses the
     * existing entry list by clearing it.
     */
    void updateGameIds(List<Integer> gamesInfo) {
        GameListComponent odds = (GameListComponent) getChildAt(GameListComponent.COMPONENT_KEY);
        GameListModel models = odds.getModels().getListModel();
        if (models != null) {
            if (gameEntries == null) {
                gameEntries = new ArrayList<>();
            } else {
                gameEntries.clear();
            }
            addGamesToList(gamesInfo, models);
        }
    }

    /**
     * Ids unknown to the model are skipped, and a repeated id yields a repeated entry. A null id
     * list still pushes the current, possibly empty, entries to the adapter. The adapter receives
     * the whole list at once, then click listeners are rebound and the view is told the list was
     * replaced.
     */
    private void addGamesToList(List<Integer> gamesInfo, GameListModel models) {
        if (models != null) {
            if (gamesInfo != null) {
                for (Integer i : gamesInfo) {
                    GameInfo info = models.getGameById(i);
                    if (info != null) {
                        gameEntries.add(new GameListEntry(info, isSelectable(i)));
                    }
                }
            }
            if (gameListAdapter != null) {
                gameListAdapter.setItems(getListController(), ArrayDataSource.fromCollection(gameEntries));
                bindItemCallbacks();
                // The value is null; only the option being set signals the update.
                getView().putOption(GameListController.PROPERTY_GAMES_LIST_UPDATED, null);
            }
        }
    }

    /**
     * Refreshes the enabled state of the list entries.
     */
    void refreshItems() {
        updateItemStates();
    }
}
