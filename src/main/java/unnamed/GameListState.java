/*
 * Runs the lobby's game list. It builds a list item component for each kind of entry, filters and
 * orders the model's games on request, and turns download callbacks into item updates. A reorder
 * goes through applySort. applySort builds a task that filters the items on the calling thread,
 * then starts a thread that rebinds the presenter and dispatches to the view. reorderingInProgress
 * allows only one reorder at a time, and the dispatch callback runs the newest queued request.
 * Clicks and hint events go through startGameOrDownload. Download callbacks keep activeDownloads
 * and pendingGameId, so a game whose download was started alone can launch when it completes.
 */
package unnamed;

import com.ixledor.gta.app.states.StateCheats;
import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements DependencyCollector to hear model property changes, StateMessageListener for messages
 * posted to the state, and DownloadCallback for download progress, completion and errors.
 */
public class GameListState extends ComponentWidget<GameListComponent, AppMvcController> implements DependencyCollector,
    StateMessageListener, DownloadCallback {
    /**
     * Equals Integer.MIN_VALUE; scrollListToTop passes the same value literally as the scroll
     * position.
     */
    public static final int FIRST_LIST_ITEM_INCLUDING_TEASER_IMAGE = -2147483648;
    /**
     * Threshold compared with the measured download size in startGameOrDownload; that check uses
     * the literal 1048576 (1024 × 1024), so both must change together.
     */
    private static final int GAME_DOWNLOAD_MSG_SIZE_LIMIT = 1048576;
    /**
     * Minimum gap between two accepted item clicks; onGameItemClicked compares against the literal
     * 500L.
     */
    private static final long ITEM_CLICK_DIFF_MS = 500L;
    /**
     * Busy-task keys for setBusy; the methods below pass these strings literally, so renaming one
     * here alone changes nothing.
     */
    private static final String REORDERING_TASK = "reordering_task";
    private static final String START_DOWNLOAD_TASK = "start_download_task";
    private static final String START_GAME_TASK = "start_game_task";
    /**
     * View id of the game list, drawn once when the class loads; used for the view flag, the
     * presenter, scrolling and dispatch.
     */
    public static final int LIST_GAMES = IdGenerator.nextId();
    /**
     * Reorder tasks that arrived while one was running; guarded by its own monitor, emptied in
     * onLeave and after each finished reorder.
     */
    private final Deque<Runnable> pendingTasks;
    /**
     * Count of downloads in flight as seen by this state; raised when a download starts, lowered
     * but clamped at zero by the callbacks, and reset to 0 whenever a game is started.
     */
    private int activeDownloads;
    /**
     * Notified with the event name and game name when a download has been started.
     */
    private DownloadObserver analytics;
    /**
     * Set from the moment a reorder task runs until the last chained reorder finishes; onLeave
     * resets it.
     */
    private AtomicBoolean reorderingInProgress;
    /**
     * Time of the last accepted click; it starts at 0, so the first click always passes the gap
     * check.
     */
    private long lastItemClickMs;
    /**
     * The component's filter model, fetched once in the constructor; also reached through
     * getComponent().getFilterState() elsewhere.
     */
    private GameListModel gameRoomList;
    /**
     * Id of the game to launch when its download completes; -1 means none.
     */
    private int pendingGameId = -1;
    /**
     * Refresh ticker on the controller's scheduler; restarted by every reorder and stopped in
     * onLeave.
     */
    private RefreshScheduler listUpdater;
    /**
     * Switched off by BroadcastMessage and on by BroadcastSignal; a finished download only
     * auto-starts its game while this is true.
     */
    private boolean listEnabled = true;
    /**
     * Guarded by stateLock; true between onInTransitionComplete and onLeave. applySort defers any
     * reorder asked for while it is false.
     */
    private boolean listActive;
    /**
     * Guarded by stateLock. Set when a reorder was asked for while the list was inactive; the
     * stored filter is applied once the list is shown again.
     */
    private boolean sortMissed;
    /**
     * Monitor for listActive, sortMissed and listComponent; the item lookups also hold it while
     * copying the presenter's children.
     */
    private final Object stateLock = new Object();
    /**
     * Presenter for the list, created in the constructor and set to null in onDestroy, so every
     * read under stateLock checks for null.
     */
    private AbstractListPresenter listComponent;

    /**
     * Wires the model, refresh scheduler and presenter, then registers for download callbacks; the
     * listener is removed again in onDestroy.
     */
    public GameListState(StateBase ownerState, int stateId, GameListComponent component, DownloadObserver downloadObserver) {
        super(ownerState, stateId, component);
        this.activeDownloads = 0;
        this.pendingTasks = new ArrayDeque();
        this.reorderingInProgress = new AtomicBoolean(false);
        this.analytics = downloadObserver;
        this.gameRoomList = component.getFilterState();
        this.listUpdater = new RefreshScheduler(this.getController().getScheduler());
        this.getController().getPlatformBridge().unloadSound(GameDownloadComponent.DownloadState.DOWNLOADING);
        // The anonymous presenter picks the item component from the runtime type of each list
        // entry.
        this.listComponent = new AbstractListPresenter(LIST_GAMES, this.getOwnerState()) {
            @Override
            public ViewStateContainer createPresenter(ControllerFacade view, Object item, int position) {
                StateBase state = GameListState.this.getOwnerState();
                // GameInfo maps to GameDownloadComponent, SlotGroup to RoomEnterComponent,
                // NamedIntList to JackpotValueComponent and NoOpProvider to GtaPromoComponent; any
                // other entry type yields null.
                return (ViewStateContainer)(item instanceof GameInfo ? new GameDownloadComponent(state, view, GameListState.this.getComponent(), (GameInfo)item) : (item instanceof SlotGroup ? new RoomEnterComponent(state, view, GameListState.this.getComponent(), (SlotGroup)item) : (item instanceof NamedIntList ? new JackpotValueComponent(state, view, GameListState.this.getComponent(), (NamedIntList)item) : (item instanceof NoOpProvider ? new GtaPromoComponent(state, view, GameListState.this.getComponent(), (NoOpProvider)item) : null))));
            }
        };
        this.getComponent().getDownloadDispatcher().addListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Sets the list's view flag to false under the label "game list" before the presenter is
        // attached.
        this.view.setFlagWithLabel(LIST_GAMES, false, "game list");
        // The presenter is added as a child first, so it is part of this widget's children when
        // the list controller starts using it.
        this.addChild(this.listComponent);
        this.getListController().setPresenter(LIST_GAMES, this.listComponent);
    }

    @Override
    public void onEnter2(int transitionId, Object data) {
        super.onEnter2(transitionId, data);
        // Subscribes to three model properties; collectDependencies acts only on ordered_games.
        // onLeave removes all three, keeping each enter and leave balanced.
        this.getComponent().getFilterState().addObserver(this, "games");
        this.getComponent().getFilterState().addObserver(this, "ordered_games");
        this.getComponent().getFilterState().addObserver(this, "currentRoom");
    }

    @Override
    public void onInTransitionComplete(int transitionId, Object data) {
        super.onInTransitionComplete(transitionId, data);
        // listActive is set before sortMissed is read, so a reorder asked for from here on runs
        // directly, while an earlier one has already set the flag that is checked below.
        synchronized(this.stateLock) {
            this.listActive = true;
        }

        // Derives every game's download state from the download service before the list refresh,
        // so items reflect downloads that changed while the list was hidden.
        if (this.gameRoomList.getGames() != null) {
            GameInfo[] games;
            int count = (games = this.gameRoomList.getGames()).length;

            for(int index = 0; index < count; ++index) {
                GameInfo game = games[index];
                this.updateGameState(game);
            }
        }

        // Schedules a list refresh through the refresh scheduler.
        this.updateList();
        boolean missed;
        // The missed flag is taken and cleared in one locked step, so a deferred reorder is
        // replayed only once.
        synchronized(this.stateLock) {
            missed = this.sortMissed;
            this.sortMissed = false;
        }

        if (missed) {
            // Called outside the lock; the stored filter is reapplied with force so the deferred
            // order is built even though the filter itself did not change.
            this.sortGames(this.gameRoomList.getCurrentFilter(), true);
        }
    }

    @Override
    public void onLeave(int transitionId) {
        super.onLeave(transitionId);
        // Once this is false, applySort stores its filter and sets sortMissed instead of
        // reordering an invisible list.
        synchronized(this.stateLock) {
            this.listActive = false;
        }

        synchronized(this.pendingTasks) {
            // Queued reorders are dropped; the reorder path rebuilds the order from the current
            // filter on the next show.
            this.pendingTasks.clear();
        }

        this.listUpdater.stop();
        // Cleared so the first reorder after returning runs at once instead of queueing behind one
        // started before leaving.
        this.reorderingInProgress.set(false);
        this.gameRoomList.removeObserver(this, "games");
        this.gameRoomList.removeObserver(this, "ordered_games");
        this.gameRoomList.removeObserver(this, "currentRoom");
    }

    @Override
    public void onDestroy(int transitionId) {
        super.onDestroy(transitionId);
        // With the presenter null, the item lookups return empty lists and applySort defers, so
        // late download callbacks touch nothing.
        synchronized(this.stateLock) {
            this.listComponent = null;
        }

        this.getComponent().getDownloadDispatcher().removeListener(this);
    }

    /**
     * Refreshes every Refreshable item when the model reports a new ordered_games value; changes
     * to other properties or from other sources are ignored.
     */
    @Override
    public void collectDependencies(DataModel source, Set<String> changedProperties) {
        if (source instanceof GameListModel) {
            if (changedProperties.contains("ordered_games")) {
                synchronized(this.stateLock) {
                    if (this.listComponent != null) {
                        // Iterates the presenter's children directly while holding stateLock,
                        // unlike the lookups that iterate a copy.
                        Iterator iterator = this.listComponent.getChildren().iterator();

                        while(iterator.hasNext()) {
                            Object item = iterator.next();
                            if (item instanceof Refreshable) {
                                ((Refreshable)item).refresh();
                            }
                        }
                    }
                }
            }
        }

    }

    private void updateList() {
        // Schedules a refresh through the list updater.
        this.listUpdater.scheduleRefresh();
    }

    /**
     * Lets item components subscribe to the refresh ticks that updateList schedules and each
     * reorder restarts.
     */
    void addListener(RefreshObserver observer) {
        this.listUpdater.addObserver(observer);
    }

    void removeListener(RefreshObserver observer) {
        this.listUpdater.removeObserver(observer);
    }

    public void scrollListToTop() {
        // Scrolls to Integer.MIN_VALUE, the position also named
        // FIRST_LIST_ITEM_INCLUDING_TEASER_IMAGE.
        this.getListController().scrollTo(LIST_GAMES, -2147483648);
    }

    @Override
    public void onEvent(StateMessage message) {
        // Handles each message type in a separate branch; the first matching type wins and other
        // messages are ignored.
        if (message instanceof AppCommand) {
            int command = ((AppCommand)message).command;
            // A refresh command re-sorts with the current filter, forced so an unchanged filter
            // still rebuilds the order.
            if (StateCheats.APP_COMMAND_REFRESH_GAME_LIST == command) {
                this.sortGames(this.gameRoomList.getCurrentFilter(), true);
            } else if (GameListComponent.BottomHintTypes.UPDATE_GAME_ITEM_STATES == command) {
                synchronized(this.stateLock) {
                    if (this.listComponent != null) {
                        // Iterates a copy of the children, then schedules a list refresh once all
                        // items have refreshed.
                        for (Object item : copyList(this.listComponent.getChildren())) {
                            if (item instanceof Refreshable) {
                                ((Refreshable)item).refresh();
                            }
                        }
                    }
                }

                this.updateList();
            }
        } else if (message instanceof BottomHintEvent) {
            // The hint event carries a game id: the list scrolls to it only when the model finds
            // it, and the game is then started or downloaded.
            int gameId = ((BottomHintEvent)message).value;
            int index = this.indexOfGame(gameId);
            if (index >= 0) {
                this.getListController().scrollTo(LIST_GAMES, index);
            }

            GameInfo game = this.gameRoomList.getGameById(gameId);
            if (game != null) {
                this.startGameOrDownload(game);
            }
        } else if (message instanceof GameItemStatesEvent) {
            int gameId = ((GameItemStatesEvent)message).value;
            // Scrolls to whatever index the model returns for the id, without checking it first.
            this.getListController().scrollTo(LIST_GAMES, this.indexOfGame(gameId));
        } else if (message instanceof StateAndHandlersMessage && !message.isConsumed() && this.getComponent().getFilterState().getCurrentRoom() != null) {
            message.consume();
            this.clearCategory();
        } else if (message instanceof BroadcastMessage) {
            this.listEnabled = false;
        } else if (message instanceof BroadcastSignal) {
            this.listEnabled = true;
        }

    }

    /**
     * Offers to delete a game's downloaded content. It does so only when rooms are shown, the game
     * is neither downloading nor up to date, a positive installed size is known, and the owner
     * state's getTimeline returns true.
     */
    void confirmDeleteContent(final GameInfo game) {
        if (GameListUseCases.hasRoomsToShow(this.getController())) {
            final String name = game.getName();
            DownloadService downloadService = this.getComponent().getDownloadDispatcher().getHandler();
            if (!downloadService.isDownloading(name) && !downloadService.isUpToDate(name)) {
                Integer installedSize = downloadService.getTotalSize(name);
                if (installedSize != null && installedSize > 0 && this.getOwnerState().getTimeline()) {
                    // The delete button is added first, so it has index 0; the cancel button and a
                    // dismissed dialog do nothing.
                    MessageBoxService.builder().setTitle(this.localize("loc_delete_content_header")).setMessage(this.localize("loc_delete_content_message")).addButton(this.localize("loc_delete_content_button").toUpperCase(), -1).addButton(this.localize("loc_cancel").toUpperCase(), -1).setCallback(new ResultCallback() {
                        @Override
                        public void onResult(int buttonIndex) {
                            if (buttonIndex == 0) {
                                // resetGameItem removes the content and resets the items; the
                                // items' download buttons are then refreshed once more for every
                                // item sharing the name.
                                GameListState.this.resetGameItem(game);
                                GameListState.this.forEachItemByName(name, (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                                    @Override
                                    public void accept(GameDownloadComponent item) {
                                        item.refreshDownloadButtons();
                                    }
                                });
                            }

                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Marks a named task busy or idle on the owner state.
     */
    private void setBusy(Object task, boolean busy) {
        setBusyState(this.getOwnerState(), task, busy);
    }

    /**
     * Static so callbacks holding only a StateBase can clear busy keys; owners that are not a
     * BusyComponentState ignore the call.
     */
    private static void setBusyState(StateBase state, Object task, boolean busy) {
        if (state instanceof BusyComponentState) {
            ((BusyComponentState)state).setBusyFor(task, busy);
        }

    }

    /**
     * MARKENAPP builds order the games by the configured id list; every other app type uses the
     * default filter and sort.
     */
    static void sortByMode(List<LobbyListItem> items, GameListModel model, AppConfig config) {
        if (config.getAppType() == AppConfig.AppType.MARKENAPP) {
            sortByOrderedIds(items, model, config);
        } else {
            applyDefaultOrder(items, model, config);
        }

    }

    /**
     * Null or empty items are left unchanged, and unlike filterAndSort the model's ordered games
     * are not cleared.
     */
    private static void sortByOrderedIds(List<LobbyListItem> items, GameListModel model, AppConfig config) {
        if (items != null && !items.isEmpty()) {
            final List gameOrder = config.getMarkenAppGames();
            GameListUseCases.filterAndSortGames(items, (Condition)null, new Comparator<LobbyListItem>() {
                @Override
                public int compare(LobbyListItem first, LobbyListItem second) {
                    // Orders by each game id's position in getMarkenAppGames. With order [7, 3],
                    // game 3 against game 7 gives 1 - 0 = 1, so 7 comes first. An id missing from
                    // the list has index -1 and sorts before all listed games. Pairs involving a
                    // non-game compare equal.
                    return first instanceof GameInfo && second instanceof GameInfo ? gameOrder.indexOf(((GameInfo)first).getDefaultValue()) - gameOrder.indexOf(((GameInfo)second).getDefaultValue()) : 0;
                }
            }, model, config);
        }

    }

    private static void applyDefaultOrder(List<LobbyListItem> items, GameListModel model, AppConfig config) {
        if (items != null && !items.isEmpty()) {
            // Passing null for both condition and comparator leaves the filtering and ordering to
            // GameListUseCases.
            GameListUseCases.filterAndSortGames(items, (Condition)null, (Comparator)null, model, config);
        }

    }

    private static Condition<LobbyListItem> categoryFilter(final SlotGroup room, GameListModel model) {
        // With no rooms in the model no condition is returned at all; without a current room every
        // item passes, and inside a room only games whose id the room contains pass.
        if (model.getRooms() == null) {
            return null;
        } else {
            return (Condition)(room == null ? new Condition<LobbyListItem>() {
                @Override
                public boolean test(LobbyListItem item) {
                    return true;
                }
            } : new Condition<LobbyListItem>() {
                @Override
                public boolean test(LobbyListItem item) {
                    return item instanceof GameInfo && room.containsValue(((GameInfo)item).getDefaultValue());
                }
            });
        }
    }

    /**
     * Only the room with id "room_last_played" has its own order, by play recency; every other
     * room gets null. The room must not be null here, which filterByCategory's caller ensures by
     * checking the current room first.
     */
    private static Comparator<LobbyListItem> categoryComparator(SlotGroup room, UserProfile history) {
        if (room.getId().equals("room_last_played")) {
            return playedOrderComparator(history);
        }

        return null;
    }

    private static Comparator<LobbyListItem> orderedIdComparator(GameListModel model) {
        // Returns null when there are no free-spin ids. Otherwise games follow their position in
        // that list, and ids not in it get index -1 and come first. Integer.compare keeps the
        // result free of subtraction overflow.
        final List gameIds = model.getFreeSpinGameIds();
        return gameIds != null && !gameIds.isEmpty() ? new Comparator<LobbyListItem>() {
            @Override
            public int compare(LobbyListItem first, LobbyListItem second) {
                int firstId = first instanceof GameInfo ? ((GameInfo)first).getDefaultValue() : -1;
                int secondId = second instanceof GameInfo ? ((GameInfo)second).getDefaultValue() : -1;
                return Integer.compare(gameIds.indexOf(firstId), gameIds.indexOf(secondId));
            }
        } : null;
    }

    /**
     * Returns null when there is no play history. Otherwise each entry's number is turned into an
     * id list, and games follow their place in it: with history [12, 5], game 12 sorts before game
     * 5.
     */
    private static Comparator<LobbyListItem> playedOrderComparator(UserProfile history) {
        TaggedValue[] lastPlayed = history.getLastPlayedGames();
        if (lastPlayed == null) {
            return null;
        }

        final List gameIds = CollectionUtils.map(lastPlayed, new Function<Integer, TaggedValue>() {
            @Override
            public Integer apply(TaggedValue entry) {
                return entry.getNumber();
            }
        });
        return gameIds == null ? null : new Comparator<LobbyListItem>() {
            @Override
            public int compare(LobbyListItem first, LobbyListItem second) {
                int firstId = first instanceof GameInfo ? ((GameInfo)first).getDefaultValue() : -1;
                int secondId = second instanceof GameInfo ? ((GameInfo)second).getDefaultValue() : -1;
                return Integer.compare(gameIds.indexOf(firstId), gameIds.indexOf(secondId));
            }
        };
    }

    /**
     * Keeps only games whose id appears in the last-played entries, scanning the whole history for
     * each item, and orders them by recency.
     */
    private static void filterRecent(List<LobbyListItem> items, UserProfile history, GameListModel model, AppConfig config) {
        final TaggedValue[] lastPlayed = history.getLastPlayedGames();
        filterAndSort(items, new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                if (lastPlayed != null) {
                    TaggedValue[] entries = lastPlayed;
                    int count = entries.length;

                    for(int index = 0; index < count; ++index) {
                        TaggedValue entry = entries[index];
                        if (item instanceof GameInfo && entry.getNumber() == ((GameInfo)item).getDefaultValue()) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }, playedOrderComparator(history), model, config);
    }

    private static void filterRecommended(List<LobbyListItem> items, GameListModel model, AppConfig config) {
        // The model's free-spin id list both selects the games and, through orderedIdComparator,
        // orders them.
        final List gameIds = model.getFreeSpinGameIds();
        filterAndSort(items, new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                return item instanceof GameInfo && gameIds != null && gameIds.contains(((GameInfo)item).getDefaultValue());
            }
        }, orderedIdComparator(model), model, config);
    }

    private static void filterFreeSpins(List<LobbyListItem> items, FreespinsModel freespins, GameListModel model, AppConfig config) {
        // Selects games listed in the free-spins model, with no custom order; a null id list keeps
        // nothing.
        final List gameIds = freespins.getFreeSpinGameIds();
        filterAndSort(items, new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                return item instanceof GameInfo && gameIds != null && gameIds.contains(((GameInfo)item).getDefaultValue());
            }
        }, (Comparator)null, model, config);
    }

    /**
     * Empty or null input does not reach the filter; the model's ordered games are set to an empty
     * array instead, so the list shows nothing rather than an older order.
     */
    private static void filterAndSort(List<LobbyListItem> items, Condition<LobbyListItem> condition, Comparator<LobbyListItem> comparator, GameListModel model, AppConfig config) {
        if (items != null && !items.isEmpty()) {
            GameListUseCases.filterAndSortGames(items, condition, comparator, model, config);
        } else {
            clearGameList(model);
        }

    }

    /**
     * Keeps the games for which isLocked returns true, without a custom order.
     */
    static void filterFavourites(List<LobbyListItem> items, GameListModel model, AppConfig config) {
        filterAndSort(items, new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                return item instanceof GameInfo && ((GameInfo)item).isLocked();
            }
        }, (Comparator)null, model, config);
    }

    /**
     * Keeps games flagged as jackpot games.
     */
    static void filterJackpot(List<LobbyListItem> items, GameListModel model, AppConfig config) {
        filterAndSort(items, new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                return item instanceof GameInfo && ((GameInfo)item).isJackpot();
            }
        }, (Comparator)null, model, config);
    }

    private static void filterFeatured(List<LobbyListItem> items, GameListModel model, AppConfig config) {
        filterAndSort(items, new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                // A game counts as featured when findRange finds a range for the current time.
                // This is checked only when the filter runs, so the set changes only after another
                // reorder.
                return item instanceof GameInfo && ((GameInfo)item).findRange(System.currentTimeMillis()) != null;
            }
        }, (Comparator)null, model, config);
    }

    /**
     * Keeps games carrying the given tag; the tag comes from GameTag.fromFilterType in the reorder
     * task.
     */
    private static void filterByType(List<LobbyListItem> items, final GameInfo.GameTag tag, GameListModel model, AppConfig config) {
        filterAndSort(items, new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                return item instanceof GameInfo && ((GameInfo)item).hasTag(tag);
            }
        }, (Comparator)null, model, config);
    }

    private static void filterByCategory(List<LobbyListItem> items, UserProfile history, GameListModel model, AppConfig config) {
        // Filters and orders by the model's current room; the reorder task calls this only when
        // that room is not null.
        SlotGroup room = model.getCurrentRoom();
        filterAndSort(items, categoryFilter(room, model), categoryComparator(room, history), model, config);
    }

    private static void clearGameList(GameListModel model) {
        // An empty array rather than null, so reorderListComponent still rebinds the presenter and
        // the list empties.
        model.setOrderedGames(new LobbyListItem[0]);
    }

    /**
     * Synchronized on this object, not on stateLock, so two click threads cannot both pass the
     * time check.
     */
    synchronized void onGameItemClicked(GameInfo game) {
        Object view = this.getView();
        // Clicks are handled only when the view is not a GameActionListener or reports itself not
        // enabled.
        if (!(view instanceof GameActionListener) || !((GameActionListener)view).isEnabled()) {
            if (game != null) {
                long now = System.currentTimeMillis();
                // Debounce: with an accepted click at 1000 ms, a click at 1400 ms (gap 400) is
                // dropped and one at 1600 ms (gap 600) is taken.
                if (now - this.lastItemClickMs > 500L) {
                    this.lastItemClickMs = now;
                    this.startGameOrDownload(game);
                }
            }

        }
    }

    private void startGameOrDownload(final GameInfo game) {
        final DownloadService downloadService = this.getComponent().getDownloadDispatcher().getHandler();
        final String name = game.getName();
        // A game that is neither up to date nor downloading is started or downloaded; any other
        // game goes to the cancel branch.
        if (!downloadService.isUpToDate(name) && !downloadService.isDownloading(name)) {
            if (downloadService.isPlayable(name)) {
                // Starting a game clears the pending auto-start and resets the download count to
                // zero.
                this.setPendingGameId(-1);
                this.setActiveDownloads(0);
                this.startGame(game);
                this.refreshGameItem(game);
            } else {
                // Starts the download once the size is known. It is called directly or from the
                // confirmation dialog, and its button index argument is not examined.
                final ResultCallback startDownload = new ResultCallback() {
                    @Override
                    public void onResult(int buttonIndex) {
                        if (downloadService.needsUpdate(name)) {
                            GameListState.this.getComponent().trackEvent(name);
                        }

                        // The steps below run only when the service accepts the download; the item
                        // is refreshed in either case.
                        if (downloadService.download(name)) {
                            GameListState.this.forEachItemByName(name, (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                                @Override
                                public void accept(GameDownloadComponent item) {
                                    item.startDownload();
                                }
                            });
                            GameListState.this.analytics.onDownloadFailed("game_download", name);
                            GameListState.this.getComponent().getAnalytics().track(TrackingEvent.Events.gameDownload("Started", game.getDefaultValue(), game.getName(), game.getName() + "__" + game.getDefaultValue()));
                            StateBase state = GameListState.this.getOwnerState();
                            if (state != null) {
                                state.post(AppCommand.obtain(GameListComponent.BottomHintTypes.SHOW_BOTTOM_HINT));
                            }

                            int downloads = GameListState.this.getActiveDownloads();
                            // The pending id is set only when no other download is counted. With 0
                            // downloads, game 42 becomes pending and the count becomes 1. A second
                            // download then sets the pending id to -1, so neither game
                            // auto-starts.
                            GameListState.this.setPendingGameId(downloads == 0 ? game.getDefaultValue() : -1);
                            GameListState.this.setActiveDownloads(downloads + 1);
                        }

                        GameListState.this.refreshGameItem(game);
                    }
                };
                final StringLookup strings = this.getController().getStringLookup();
                // The busy flag is raised before the size query and cleared by the finalizer.
                this.setBusy("start_download_task", true);
                // The size query runs on the thread pool; its success and error handlers run on
                // the custom executor.
                ResultTask.onExecutor(ExecutorHolder.threadPool, downloadProgressTask(game.getName(), downloadService)).setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Integer>() {
                    @Override
                    public void accept(final Integer downloadSize) {
                        // A size of 2000000 is over the limit, so the formatted size is shown on
                        // the items and, if the user setting asks for confirmation, the dialog
                        // decides. A size of 500000 downloads at once.
                        if (downloadSize > 1048576) {
                            GameListState.this.forEachItemByName(game.getName(), (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                                @Override
                                public void accept(GameDownloadComponent item) {
                                    item.setDownloadSize(GameActions.formatSize(downloadSize));
                                }
                            });
                            if (GameListState.this.getController().getUserSettings().isGameDownloadConfirmationDialog()) {
                                GameActions.showDownloadConfirm(downloadSize, strings, startDownload);
                                // Returning here leaves the download to the dialog's callback;
                                // without the return it would also start immediately.
                                return;
                            }
                        }

                        startDownload.onResult(0);
                    }
                }).setErrorHandlerOn(ExecutorHolder.customExecutor, new ValueCallback() {
                    @Override
                    public void onValue(Object source, String errorMessage) {
                        // The size task fails with a null message, so this fallback text is what
                        // appears when no size is known.
                        String message = errorMessage == null ? strings.lookupInContext("loc_downloader_init_error") : errorMessage;
                        ErrorDialogs.showError(strings.lookupInContext("loc_error"), message, strings);
                    }
                }).setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        GameListState.this.setBusy("start_download_task", false);
                    }
                }).start();
            }
        } else {
            // Cancels the download, marks every matching item as needing a download, and lowers
            // the count, never below zero.
            this.forEachItemByName(name, (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                @Override
                public void accept(GameDownloadComponent item) {
                    item.getGame().setDownloadState(GameInfo.DownloadState.NEEDS_DOWNLOAD);
                }
            });
            downloadService.cancel(name);
            this.setActiveDownloads(Math.max(0, this.getActiveDownloads() - 1));
            this.refreshGameItem(game);
        }

    }

    private void refreshGameItem(GameInfo game) {
        // Matches items by game id rather than by name.
        this.forEachItemByRoom(game.getDefaultValue(), (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
            @Override
            public void accept(GameDownloadComponent item) {
                item.refresh();
            }
        });
    }

    /**
     * Succeeds with the downloaded size when the service reports one; otherwise it fails with the
     * name as source and no message.
     */
    private static ChainableTask<Object, Integer> downloadProgressTask(final String name, final DownloadService downloadService) {
        return new ResultTask<Integer>() {
            @Override
            public void process(Object input) {
                Integer downloadSize = downloadService.getDownloadedSize(name);
                if (downloadSize != null) {
                    this.onSuccess(downloadSize);
                } else {
                    this.onFailure(name, (String)null);
                }

            }
        };
    }

    /**
     * Static and built from the owner state and strings only. Completion and error both clear the
     * start-game busy flag, and an error dialog is shown only for the START_GAME request.
     */
    private static AbortableEventListener gameStartCallback(final StateBase state, final StringLookup strings) {
        return new AbortableEventListener() {
            @Override
            public void onComplete(int requestId, Object data) {
                GameListState.setBusyState(state, "start_game_task", false);
            }

            @Override
            public void onError(int requestId, int errorCode, String message) {
                GameListState.setBusyState(state, "start_game_task", false);
                if (requestId == GameActions.Starts.START_GAME) {
                    MessageBoxService.builder().setTitle(strings.lookupInContext("loc_error")).setMessage(message).addButton(strings.lookupInContext("loc_ok").toUpperCase(), -1).show();
                }

            }
        };
    }

    private void startGame(GameInfo game) {
        // The busy flag set here is cleared by the callback built in gameStartCallback.
        this.setBusy("start_game_task", true);
        // Turns off the game list fade-in before the game starts.
        this.gameRoomList.setGamelistFadeIn(false);
        GameStarter.startGame(this.getController(), game, gameStartCallback(this.getOwnerState(), this.getController().getStringLookup()), this.getComponent(), this.getOwnerState().getStateMachine());
    }

    /**
     * Removes the downloaded content from the service and resets each matching item to
     * NEEDS_DOWNLOAD with refreshed buttons.
     */
    private void resetGameItem(final GameInfo game) {
        String name = game.getName();
        this.getComponent().getDownloadDispatcher().getHandler().remove(name);
        this.forEachItemByName(name, (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
            @Override
            public void accept(GameDownloadComponent item) {
                item.getGame().setDownloadState(GameInfo.DownloadState.NEEDS_DOWNLOAD);
                item.refreshDownloadButtons();
            }
        });
    }

    /**
     * The checks run in a fixed order and the first one that matches sets the state. A game that
     * is both downloading and needs an update therefore gets DOWNLOADING, and one that is up to
     * date gets WAITING_FOR_DOWNLOAD.
     */
    private void updateGameState(GameInfo game) {
        DownloadService downloadService = this.getComponent().getDownloadDispatcher().getHandler();
        String name = game.getName();
        if (downloadService.isUpToDate(name)) {
            game.setDownloadState(GameInfo.DownloadState.WAITING_FOR_DOWNLOAD);
        } else if (downloadService.isDownloading(name)) {
            game.setDownloadState(GameInfo.DownloadState.DOWNLOADING);
        } else if (downloadService.needsUpdate(name)) {
            game.setDownloadState(GameInfo.DownloadState.NEEDS_UPDATE);
        } else if (downloadService.isPlayable(name)) {
            game.setDownloadState(GameInfo.DownloadState.READY);
        } else {
            game.setDownloadState(GameInfo.DownloadState.NEEDS_DOWNLOAD);
        }

    }

    private int indexOfGame(int gameId) {
        return this.gameRoomList.indexOfGame(gameId);
    }

    /**
     * Returns the items whose game name matches, in list order; several items can share a name.
     * The list is built from a copy under stateLock, so callers can act on it after the lock is
     * released, and it is empty once the presenter is gone.
     */
    private List<GameDownloadComponent> findItemsByName(final String name) {
        List<GameDownloadComponent> items = new ArrayList<>();
        synchronized(this.stateLock) {
            if (this.listComponent != null) {
                for (Object item : copyList(this.listComponent.getChildren())) {
                    if (item instanceof GameDownloadComponent && ((GameDownloadComponent)item).getGame().getName().equals(name)) {
                        items.add((GameDownloadComponent)item);
                    }
                }
            }

            return items;
        }
    }

    /**
     * Despite its name, this matches items by game id (getDefaultValue), not by room.
     */
    private List<GameDownloadComponent> findItemsByRoom(final int gameId) {
        List<GameDownloadComponent> items = new ArrayList<>();
        synchronized(this.stateLock) {
            if (this.listComponent != null) {
                for (Object item : copyList(this.listComponent.getChildren())) {
                    if (item instanceof GameDownloadComponent && ((GameDownloadComponent)item).getGame().getDefaultValue() == gameId) {
                        items.add((GameDownloadComponent)item);
                    }
                }
            }

            return items;
        }
    }

    private static List<StateNode> copyList(List<StateNode> items) {
        // A null child list becomes the shared empty list, which callers only iterate.
        return items != null ? new ArrayList(items) : Collections.EMPTY_LIST;
    }

    /**
     * Shows one error dialog for a failed download and re-derives every game's state. A network
     * error adds an abbreviated class name to the message and logs through the navigator's model,
     * a failed storage check gets its own text, and any other code gets the generic error.
     */
    @Override
    public void onError(final String clientName, DownloadErrorCode errorCode) {
        LogFacade.error("onDownloadError with clientName: " + clientName);
        String message = this.localize("loc_error");
        if (errorCode == DownloadErrorCode.NETWORK_ERROR) {
            message = this.localize("loc_network_error") + ClassNameAbbreviator.abbreviate(this.getClass(), " #");
            ((LobbyNavigator)this.getChildAt(LobbyNavigator.COMPONENT_KEY)).getModel().restart().onLog(errorCode.toString(), clientName, null);
        } else if (errorCode == DownloadErrorCode.STORAGE_CHECK_FAILED) {
            message = this.localize("loc_error_insufficient_storage");
        }

        this.getComponent().getDownloadDispatcher().getHandler().refresh2();
        // forEachItemByName takes stateLock again inside this block; Java monitors are reentrant,
        // so the same thread does not block itself.
        synchronized(this.stateLock) {
            GameInfo[] games = this.gameRoomList.getGames();
            if (games != null) {
                int count = games.length;

                for(int index = 0; index < count; ++index) {
                    final GameInfo game = games[index];
                    this.updateGameState(game);
                    this.forEachItemByName(game.getName(), (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                        @Override
                        public void accept(GameDownloadComponent item) {
                            item.refreshDownloadButtons();
                        }
                    });
                }
            }
        }

        MessageBoxBuilder dialog = MessageBoxService.builder();
        dialog.setTitle(this.localize("loc_error"));
        dialog.setMessage(message);
        dialog.addButton(this.localize("loc_ok").toUpperCase(), -1);
        dialog.show();
        // The count and tracking change only for a named client; tracking reports the id of the
        // first game in the client's group.
        if (clientName != null) {
            this.activeDownloads = Math.max(0, this.activeDownloads - 1);
            List gamesOfClient = this.gameRoomList.getGamesByGroup(clientName);
            if (!ListUtils.isEmpty(gamesOfClient)) {
                this.getComponent().getAnalytics().track(TrackingEvent.Events.gameDownload("Error", ((GameInfo)gamesOfClient.get(0)).getDefaultValue(), clientName, clientName + "__" + ((GameInfo)gamesOfClient.get(0)).getDefaultValue()));
            }
        }

    }

    @Override
    public void onProgress(final String clientName, final int progress) {
        LogFacade.info("onDownloadProgress: " + clientName + " = " + progress);
        // Progress is shown only while the service still reports a download, so late updates after
        // a cancel do not move the bar again.
        if (this.getComponent().getDownloadDispatcher().getHandler().isDownloading(clientName)) {
            this.forEachItemByName(clientName, (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                @Override
                public void accept(GameDownloadComponent item) {
                    item.setDownloadProgress(progress);
                }
            });
        }

    }

    @Override
    public void onStarted(final String clientName) {
        LogFacade.info("onDownloadFinished: " + clientName);
        // A null client refreshes every game item; a named client marks its group READY, reports
        // completion and may launch the pending game.
        if (clientName == null) {
            GameInfo[] games = this.gameRoomList.getGames();
            int count = games == null ? 0 : games.length;

            for(int index = 0; index < count; ++index) {
                final GameInfo game = games[index];
                this.forEachItemByName(game.getName(), (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                    @Override
                    public void accept(GameDownloadComponent item) {
                        item.refresh();
                    }
                });
            }
        } else {
            this.activeDownloads = Math.max(0, this.activeDownloads - 1);
            List gamesOfClient = this.gameRoomList.getGamesByGroup(clientName);
            if (!ListUtils.isEmpty(gamesOfClient)) {
                CollectionUtils.forEach(gamesOfClient, new ValueConsumer<GameInfo>() {
                    @Override
                    public void accept(GameInfo game) {
                        game.setDownloadState(GameInfo.DownloadState.READY);
                    }
                });
                this.getComponent().getAnalytics().track(TrackingEvent.Events.gameDownload("Completed", ((GameInfo)gamesOfClient.get(0)).getDefaultValue(), clientName, clientName + "__" + ((GameInfo)gamesOfClient.get(0)).getDefaultValue()));
                // Keeps the group's games whose id equals the pending id; with pending 42 and
                // group [42, 43] this yields [42].
                final List pendingGames = CollectionUtils.filter(gamesOfClient, new Function<Boolean, GameInfo>() {
                    @Override
                    public Boolean apply(GameInfo game) {
                        return game.getDefaultValue() == GameListState.this.getPendingGameId();
                    }
                });
                if (!ListUtils.isEmpty(pendingGames)) {
                    // The pending id is cleared even when the game is not launched. The launch
                    // happens only while the lobby state is current and the list is enabled.
                    this.setPendingGameId(-1);
                    if (this.getComponent().getStateMachine().getCurrentState().getStateId() == LobbyNavigator.StateKeys.LOBBY && this.isListEnabled()) {
                        this.setPendingGameId(-1);
                        this.setActiveDownloads(0);
                        this.startGame((GameInfo)pendingGames.get(0));
                    }
                }

                this.forEachItemByName(clientName, (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
                    @Override
                    public void accept(GameDownloadComponent item) {
                        item.refresh();
                    }
                });
            }

            // Clears the update flag for the client in the filter factory, whether or not the
            // group had games.
            this.getComponent().getFilterFactory().clearUpdateFlag(clientName);
        }

    }

    /**
     * Applies the first consumer to the first matching item, then the second consumer to every
     * match. Callers here pass null as the first, so only the second runs.
     */
    private void forEachItemByName(String name, ValueConsumer<GameDownloadComponent> firstItemConsumer, ValueConsumer<GameDownloadComponent> itemConsumer) {
        List<GameDownloadComponent> items = this.findItemsByName(name);
        if (items.size() > 0) {
            if (firstItemConsumer != null) {
                firstItemConsumer.accept(items.get(0));
            }

            CollectionUtils.forEach(items, itemConsumer);
        }

    }

    /**
     * Same as forEachItemByName but matches by game id; package-private for use outside this
     * class.
     */
    void forEachItemByRoom(int gameId, ValueConsumer<GameDownloadComponent> firstItemConsumer, ValueConsumer<GameDownloadComponent> itemConsumer) {
        List<GameDownloadComponent> items = this.findItemsByRoom(gameId);
        if (items.size() > 0) {
            if (firstItemConsumer != null) {
                firstItemConsumer.accept(items.get(0));
            }

            CollectionUtils.forEach(items, itemConsumer);
        }

    }

    /**
     * Marks the client's games as needing a download, reports the cancellation and refreshes the
     * buttons. A named client also lowers the count and drops any pending auto-start.
     */
    @Override
    public void onCompleted(String clientName) {
        LogFacade.info("onDownloadCancelled: " + clientName);
        List gamesOfClient = this.gameRoomList.getGamesByGroup(clientName);
        if (!ListUtils.isEmpty(gamesOfClient)) {
            CollectionUtils.forEach(gamesOfClient, new ValueConsumer<GameInfo>() {
                @Override
                public void accept(GameInfo game) {
                    game.setDownloadState(GameInfo.DownloadState.NEEDS_DOWNLOAD);
                }
            });
            this.getComponent().getAnalytics().track(TrackingEvent.Events.gameDownload("Cancelled", ((GameInfo)gamesOfClient.get(0)).getDefaultValue(), clientName, clientName + "__" + ((GameInfo)gamesOfClient.get(0)).getDefaultValue()));
        }

        this.forEachItemByName(clientName, (ValueConsumer)null, new ValueConsumer<GameDownloadComponent>() {
            @Override
            public void accept(GameDownloadComponent item) {
                item.refreshDownloadButtons();
            }
        });
        if (clientName != null) {
            this.activeDownloads = Math.max(0, this.activeDownloads - 1);
            this.setPendingGameId(-1);
        }

    }

    @Override
    public void onPauseChanged(final String clientName, final boolean active) {
        LogFacade.info("onIndicateActivity: " + clientName + " " + active);
        // Items are looked up now, and only when the flag is on. The update and the busy key
        // follow on the scheduler, which turns download-in-progress off on each item and sets
        // "GameDownloader" busy to the flag's value.
        final List items = active ? this.findItemsByName(clientName) : null;
        this.getController().getScheduler().post(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    CollectionUtils.forEach(items, new ValueConsumer<GameDownloadComponent>() {
                        @Override
                        public void accept(GameDownloadComponent item) {
                            if (item != null) {
                                item.setDownloadInProgress(false);
                            }

                        }
                    });
                }

                GameListState.this.setBusy("GameDownloader", active);
            }
        });
    }

    /**
     * Enters a room. The Runnable is run at once on the calling thread, not posted. The room must
     * not be null, since its id is tracked afterwards.
     */
    public void setCategory(final SlotGroup room) {
        (new Runnable() {
            @Override
            public void run() {
                GameListState.this.gameRoomList.setCurrentRoom(room);
                // Forces the default order and passes the room's first ordered game id, so the
                // list scrolls to that game afterwards.
                GameListState.this.applySort(FilterRegistry.FilterType.Default, true, GameListState.this.gameRoomList.getFirstOrderedGameIdInRoom(), (String)null);
            }
        }).run();
        this.getComponent().getAnalytics().track(TrackingEvent.Events.enterRoom(room.getId()));
    }

    public void clearCategory() {
        (new Runnable() {
            @Override
            public void run() {
                // Keeps the room's id before clearing it, so that after the default order is
                // rebuilt the list scrolls to that room's entry.
                SlotGroup room = GameListState.this.gameRoomList.getCurrentRoom();
                String roomId = room != null ? room.getId() : null;
                GameListState.this.gameRoomList.setCurrentRoom((SlotGroup)null);
                GameListState.this.applySort(FilterRegistry.FilterType.Default, true, (Integer)null, roomId);
            }
        }).run();
    }

    public void sortGames(FilterRegistry.FilterType filterType, boolean force) {
        // Passes no scroll target, so the reorder ends with the index -1 from resolveRoomIndex.
        this.applySort(filterType, force, (Integer)null, (String)null);
    }

    void applySort(FilterRegistry.FilterType filterType, boolean force, Integer gameId, String roomId) {
        // Does nothing when the filter is unchanged and force is false. Otherwise the filter is
        // stored even if the list is hidden, which lets the deferred replay in
        // onInTransitionComplete use it.
        if (force || this.gameRoomList.getCurrentFilter() != filterType) {
            this.gameRoomList.setCurrentFilter(filterType);
            Runnable reorderTask;
            synchronized(this.stateLock) {
                if (!this.listActive || this.listComponent == null) {
                    this.sortMissed = true;
                    return;
                }

                reorderTask = createReorderTask(filterType, gameId, roomId, this, this.listComponent, this.listUpdater, this.reorderingInProgress, this.pendingTasks);
            }

            // The busy flag is cleared only by runPendingReorder once no queued task remains.
            this.setBusy("reordering_task", true);
            // Only one reordering runs at a time; later requests wait in the queue
            if (this.reorderingInProgress.compareAndSet(false, true)) {
                reorderTask.run();
            } else {
                synchronized(this.pendingTasks) {
                    this.pendingTasks.add(reorderTask);
                }
            }

        }
    }

    /**
     * Static, so every dependency is passed in or read from the controller when the task is built.
     * The freespins model and configuration are captured now; history and the model are read when
     * the task runs.
     */
    private static Runnable createReorderTask(final FilterRegistry.FilterType filterType, final Integer gameId, final String roomId, final GameListState gameListState, final AbstractListPresenter presenter, final RefreshScheduler scheduler, final AtomicBoolean reordering, final Deque<Runnable> pending) {
        final AppMvcController controller = gameListState.getController();
        final StateBase ownerState = gameListState.getOwnerState();
        final ControllerFacade view = gameListState.getView();
        final GameListComponent component = (GameListComponent)controller.getScreenProvider().findComponent(GameListComponent.COMPONENT_KEY);
        final FreespinsModel freespins = ((LobbyNavigator)controller.getScreenProvider().findComponent(LobbyNavigator.COMPONENT_KEY)).isMuted().getFreespinsModel();
        final AppConfig config = controller.getUserSettings();
        final AppCheats cheats = controller.getPlatformSettings();
        return new Runnable() {
            @Override
            public void run() {
                UserProfile history = component.getScrollController();
                final GameListModel model = component.getFilterState();
                // Starts from games plus rooms when rooms are supported, then applies the test
                // filter. Both conditions that filter can return accept only GameInfo items.
                List items = (List)Streams.fromArray(config.isRoomsSupported() ? model.getGamesAndRoomsList() : model.getGames()).filter(GameListState.inTestFilter(cheats)).toList();
                // The seven game types share one tag filter. Any other filter type orders by the
                // current room if one is set, or by the app type's default.
                switch(filterType) {
                case Favourites:
                    GameListState.filterFavourites(items, model, config);
                    break;
                case Featured:
                    GameListState.filterFeatured(items, model, config);
                    break;
                case Jackpot:
                    GameListState.filterJackpot(items, model, config);
                    break;
                case Recent:
                    GameListState.filterRecent(items, history, model, config);
                    break;
                case FreeSpins:
                    GameListState.filterFreeSpins(items, freespins, model, config);
                    break;
                case Recommended:
                    GameListState.filterRecommended(items, model, config);
                    break;
                case Slots:
                case Casino:
                case SkillGames:
                case Bingo:
                case HighRoller:
                case Challenges:
                case Match3:
                    GameListState.filterByType(items, GameInfo.GameTag.fromFilterType(filterType), model, config);
                    break;
                default:
                    if (model.getCurrentRoom() != null) {
                        GameListState.filterByCategory(items, history, model, config);
                    } else {
                        GameListState.sortByMode(items, model, config);
                    }
                }

                // The refresh ticker is restarted before the presenter is rebound.
                GameListState.restartListUpdater(scheduler);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GameListState.reorderListComponent(view.getStore(), presenter, model);
                        int index = GameListState.resolveRoomIndex(gameId, roomId, model);
                        GameListState.runPendingReorder(index, component, ownerState, view, reordering, pending);
                    }
                })).start();
            }
        };
    }

    /**
     * With the test-games cheat on, only InTest games are listed; otherwise InTest games are
     * hidden.
     */
    private static Condition<LobbyListItem> inTestFilter(AppCheats cheats) {
        return (Condition)(cheats != null && cheats.isShowGamesInTest() ? new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                return item instanceof GameInfo && ((GameInfo)item).hasTag(GameInfo.GameTag.InTest);
            }
        } : new Condition<LobbyListItem>() {
            @Override
            public boolean test(LobbyListItem item) {
                return item instanceof GameInfo && !((GameInfo)item).hasTag(GameInfo.GameTag.InTest);
            }
        });
    }

    private static void restartListUpdater(RefreshScheduler scheduler) {
        // Stop then start resets the ticker, whether or not it was running.
        scheduler.stop();
        scheduler.start();
    }

    private static void reorderListComponent(ListController store, AbstractListPresenter presenter, GameListModel model) {
        boolean hasOrderedGames = model.getOrderedGames() != null;
        // Rebinds only when the view store, the presenter and the ordered games all exist; a null
        // ordered array leaves the old binding.
        if (store != null && presenter != null && hasOrderedGames) {
            presenter.setItems(store, ArrayDataSource.fromModel(model.getUniqueId("ordered_games")));
        }

    }

    private static int resolveRoomIndex(Integer gameId, String roomId, GameListModel model) {
        // A game id wins over a room id; with neither the result is -1. setCategory supplies a
        // game id, clearCategory a room id.
        return gameId != null ? model.indexOfGame(gameId) : (roomId != null ? model.indexOfRoom(roomId) : -1);
    }

    private static void runPendingReorder(final int index, final GameListComponent component, final StateBase ownerState, final ControllerFacade view, final AtomicBoolean reordering, final Deque<Runnable> pending) {
        // Views that are not a GameActionListener get no dispatch, so this path does not clear the
        // busy flag or reorderingInProgress.
        if (view instanceof GameActionListener) {
            ((GameActionListener)view).dispatch(LIST_GAMES, view.getStore(), index, new Runnable() {
                @Override
                public void run() {
                    // Runs when the view has finished dispatching the list: refresh the component,
                    // then take the newest queued reorder, if any.
                    component.refresh();
                    Runnable nextTask = null;
                    // Only the most recent queued reordering is run; older ones are dropped
                    synchronized(pending) {
                        if (pending.size() > 0) {
                            nextTask = pending.removeLast();
                        }

                        pending.clear();
                    }

                    if (nextTask != null) {
                        // A queued reorder runs while reorderingInProgress stays true and the busy
                        // flag stays set. Only the last one in the chain clears them and scrolls.
                        nextTask.run();
                    } else {
                        GameListState.setBusyState(ownerState, "reordering_task", false);
                        reordering.set(false);
                        // Scrolls to the resolved index, which may be -1 when no game or room was
                        // found or given.
                        view.getStore().scrollTo(GameListState.LIST_GAMES, index);
                    }

                }
            });
        }

    }

    private int getPendingGameId() {
        return this.pendingGameId;
    }

    private void setPendingGameId(int pendingGameId) {
        this.pendingGameId = pendingGameId;
    }

    private boolean isListEnabled() {
        return this.listEnabled;
    }

    private int getActiveDownloads() {
        return this.activeDownloads;
    }

    private void setActiveDownloads(int activeDownloads) {
        this.activeDownloads = activeDownloads;
    }


}
