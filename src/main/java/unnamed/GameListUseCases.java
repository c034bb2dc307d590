/*
 * Turns the lobby's flat list of games into grouped, translated and laid-out lists, and wraps the
 * lobby's server calls as chainable tasks. loadGameList fetches room label translations, builds
 * one SlotGroup per "room_" tag, puts the groups into GameListModel and lays games out behind
 * their exclusive rooms. Later, sortGamesByOrder fills the last-played room from play history and
 * filterAndSortGames filters, sorts and arranges games for a two-slot-per-row grid. The steps it
 * runs are groupByJackpot, spaceOutGames, expandWithJackpots and insertPlaceholderGame, in that
 * order. The remaining tasks load featured and recommended games, edit favourites and resume an
 * unfinished session, reporting through onSuccess, onFailure or complete.
 */
package unnamed;

import com.ixledor.gta.app.states.StateLobby;
import com.rennonex.app.mvc.states.StateMachine;
import java.net.HttpURLConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameListUseCases {

    /**
     * Id of the room that sortGamesByOrder fills from play history; collectRoomKeys seeds it, so
     * this room exists even if no game carries its tag.
     */
    public static final String ROOM_LAST_PLAYED = "room_last_played";

    private static final String ROOM_NEW = "room_new";
    private static final String ROOM_TOP = "room_top";
    /**
     * Tag prefix that marks a game as part of a linked jackpot; the rest of the tag after it is
     * the jackpot name.
     */
    public static final String LINKEDJACKPOT_PREFIX = "linkedjackpot_";

    /**
     * Display priority of the built-in rooms: buildGroups sorts them to the front in this order,
     * and toGroups marks exactly these as NonExclusive.
     */
    private static List<String> roomOrder = Arrays.asList(
        ROOM_NEW,
        ROOM_TOP,
        ROOM_LAST_PLAYED
    );

    /**
     * Returns false when no GameListComponent is registered, instead of failing; otherwise true if
     * any game in its filter state meets the criterion.
     */
    static boolean anyGameMatches(ScreenContext screenContext, Function<Boolean, GameInfo> criterion) {
        GameListComponent gameListComponent = (GameListComponent) screenContext.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
        if (gameListComponent != null) {
            return CollectionUtils.anyMatch(gameListComponent.getFilterState().getGames(), criterion);
        }

        return false;
    }

    /**
     * Needs a registered GameListComponent. A null or one-element game array gives false.
     */
    public static boolean hasMultipleGames(ScreenContext screenContext) {
        GameListComponent gameListComponent = (GameListComponent) screenContext.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
        final GameInfo[] games = gameListComponent.getFilterState().getGames();
        return games != null && games.length > 1;
    }

    /**
     * Any app type other than MARKENAPP always shows rooms; MARKENAPP shows them only when more
     * than one game is present.
     */
    public static boolean hasRoomsToShow(ScreenContext screenContext) {
        LobbyNavigator lobbyNavigator = (LobbyNavigator) screenContext.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
        return lobbyNavigator.getModel().getUserSettings().getAppType() != AppConfig.AppType.MARKENAPP || hasMultipleGames(screenContext);
    }

    /**
     * Returns a callback task that first fetches the room translations and then builds the groups.
     * The groups stored by setRooms are the same objects that applyTranslations labels afterwards,
     * so the model sees the labels too. A null gameList still runs every step but stores nothing.
     */
    public static VoidTask loadGameList(final List<LobbyListItem> items, final GameListModel gameList, final GameContext controller) {
        return fetchTranslations(controller)
            .then(new ChainableTask<Hashtable<String, Hashtable<String, String>>, Object>() {
                @Override
                public void process(Hashtable<String, Hashtable<String, String>> translations) {
                    // A null table is reported as a failure, so neither list in the model is
                    // replaced.
                    if (translations != null) {
                        Collection<SlotGroup> roomConfigs = buildGroups(items);
                        if(gameList != null) {
                            gameList.setRooms(roomConfigs.toArray(new SlotGroup[0]));
                        }
                        // Needs the groups already built, because labels are looked up by each
                        // group's id.
                        applyTranslations(translations, roomConfigs, controller);
                        // Non-exclusive groups come first, then each exclusive group just before
                        // the first game that belongs to it.
                        List<LobbyListItem> roomList = attachGroups(roomConfigs, items);
                        if (gameList != null) {
                            gameList.setGamesAndRoomsList(roomList.toArray(new LobbyListItem[0]));
                        }
                        onSuccess(null);
                    }
                    else {
                        onFailure(translations, "unexpected format");
                    }
                }
            })
            .asCallback();
    }

    /**
     * Makes the last-played room list played games in the order given by playedGames. For example,
     * with played numbers [7, 3] and games 3 and 7 in the list, the sort gives [7, 3], and these
     * ids become the room's values. An empty or null list in the model leaves everything
     * unchanged.
     */
    public static void sortGamesByOrder(final GameListModel gameList, TaggedValue[] playedGames) {
        final LobbyListItem[] entries = gameList.getGamesAndRoomsList();
        if(entries != null && entries.length != 0) {
            // A null playedGames gives an empty order, so no game passes the filter below and the
            // room is given an empty list.
            final List<Integer> order = toIds(playedGames);

            List<LobbyListItem> gamesOrder = filterGamesById(entries, order);
            Collections.sort(gamesOrder, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareItems((LobbyListItem) lhs, (LobbyListItem) rhs);
                }

                public int compareItems(LobbyListItem game1, LobbyListItem game2) {
                    // Each game is ranked by the position of its id in the play history.
                    // filterGamesById lets through only ids found there, so indexOf never returns
                    // -1 here.
                    return Integer.valueOf(order.indexOf(((GameInfo) game1).getDefaultValue()))
                        .compareTo(order.indexOf(((GameInfo) game2).getDefaultValue()));
                }
            });

            List<Integer> lastPlayedIds = toGameIds(gamesOrder);
            List<LobbyListItem> lastPlayed = filterGroupsByName(entries, Arrays.asList(GameListUseCases.ROOM_LAST_PLAYED));

            // The values are set only when exactly one group has the last-played id; with none or
            // several, nothing changes.
            if(lastPlayed != null && lastPlayed.size() == 1) {
                ((SlotGroup) lastPlayed.get(0)).setValues(lastPlayedIds);
            }
        }

    }

    /**
     * Builds the final grid order for the current filter and stores it in the model.
     */
    public static void filterAndSortGames(List<LobbyListItem> items, Condition<LobbyListItem> gameFilter, Comparator<LobbyListItem> gameComparator, GameListModel gameListModel, AppConfig atmoCamConfig) {
        List<LobbyListItem> filteredGames = Streams.fromCollection(items).filter(gameFilter).sorted(gameComparator).toList();
        // The index is built before the visibility filter, so games hidden by an exclusive room
        // can still be found and shown under that room by expandWithJackpots.
        Map<Integer,GameInfo> gameIndex = indexById(filteredGames);

        // Exclusive-room games are hidden only on the default view, with no room open and rooms
        // already loaded; any other filter or an open room shows them in place.
        boolean showSingleRoom = gameListModel.getCurrentRoom() == null
            && gameListModel.getCurrentFilter() == FilterRegistry.FilterType.Default
            && gameListModel.getRooms() != null;

        if (showSingleRoom) {
            filteredGames = filterVisibleGames(Arrays.asList(gameListModel.getRooms()), filteredGames);
        }

        // The order matters: jackpot headers must exist before spacing, so spaceOutGames can treat
        // them as full-width cells. Room previews are appended after spacing.
        filteredGames = groupByJackpot(filteredGames);
        filteredGames = spaceOutGames(filteredGames);
        filteredGames = expandWithJackpots(filteredGames, gameIndex);
        filteredGames = insertPlaceholderGame(atmoCamConfig, filteredGames);

        gameListModel.setOrderedGames(filteredGames.toArray(new LobbyListItem[filteredGames.size()]));
    }

    /**
     * In MARKENAPP a NoOpProvider goes at index 2, the start of the second row, or at index 1 when
     * the list has one item. Index 1 needs the list to hold at least one item.
     */
    static List<LobbyListItem> insertPlaceholderGame(final AppConfig atmoCamConfig, final List<LobbyListItem> games) {
        if (atmoCamConfig.getAppType() == AppConfig.AppType.MARKENAPP) games.add(games.size() > 1 ? 2 : 1, new NoOpProvider());
        return games;
    }

    /**
     * For each linked jackpot, moves all its games together behind a NamedIntList header placed
     * where the first of them was. For example, with [A, J1, B, J2] where J1 and J2 share jackpot
     * "x", the list becomes [A, header x with J1's and J2's ids, J1, J2, B]. Groups are handled in
     * HashMap key order, so the order between different jackpots is not fixed.
     */
    static List<LobbyListItem> groupByJackpot(List<LobbyListItem> input) {
        Map<String,List<GameInfo>> jpGroups = mapJackpotGroups(input);
        for (String id : jpGroups.keySet()) {
            List<GameInfo> group = jpGroups.get(id);
            if (group.size() == 0) continue;

            // Group members are in list order and the first one has no member before it, so this
            // index is also right in prefix, which has the members removed.
            int firstIndex = input.indexOf(group.get(0));
            List<LobbyListItem> prefix = CollectionUtils.filter(input, FilterFactory.notInList(group));
            NamedIntList jpGroup = new NamedIntList(id, CollectionUtils.map(group, new Function<Integer, GameInfo>() {
                @Override
                public Integer apply(GameInfo item) {
                    // A null entry gives id -1 in the header's id list.
                    return item != null ? item.getDefaultValue() : -1;
                }
            }));

            input = ListUtils.concat(prefix.subList(0, firstIndex), Arrays.asList(jpGroup), (List) group, prefix.subList(firstIndex, prefix.size()));
        }

        return input;
    }

    /**
     * Maps each jackpot name to its games, in list order. Items that are not GameInfo and games
     * without a jackpot tag are left out.
     */
    private static Map<String,List<GameInfo>> mapJackpotGroups(List<LobbyListItem> input) {
        return CollectionUtils.reduce(input, new Reducer<Map<String, List<GameInfo>>, LobbyListItem>() {
            @Override
            public Map<String, List<GameInfo>> reduce(Map<String, List<GameInfo>> result, LobbyListItem item) {
                if (item instanceof GameInfo) {
                    GameInfo game = (GameInfo) item;
                    String jpName = findJackpotName(game.getTags());
                    if (jpName != null) {
                        List<GameInfo> group = result.get(jpName);
                        if (group == null) group = new ArrayList<>();

                        group.add(game);
                        result.put(jpName, group);
                    }
                }
                return result;
            }
        }, new HashMap<String, List<GameInfo>>());
    }

    /**
     * Gives the name after the jackpot prefix, or null when no tag has it. If several tags match,
     * a later one replaces the result of an earlier one.
     */
    public static String findJackpotName(List<String> tags) {
        return CollectionUtils.reduce(tags, new Reducer<String,String>() {
            @Override
            public String reduce(String result, String item) {
                if (item.startsWith(LINKEDJACKPOT_PREFIX)) {
                    return item.substring(LINKEDJACKPOT_PREFIX.length());
                }

                return result;
            }
        }, null);
    }

    /**
     * Keeps every item that is not a GameInfo, and keeps a game only if it belongs to no exclusive
     * room.
     */
    static List<LobbyListItem> filterVisibleGames(final List<SlotGroup> allLists, List<LobbyListItem> input) {
        final Map<String, Boolean> visibility = computeVisibility(input, allLists);
        return CollectionUtils.filter(input, new Function<Boolean, LobbyListItem>() {
            @Override
            public Boolean apply(LobbyListItem input) {
                // Visibility is keyed by game name, so games with the same name share one entry:
                // the last game seen with that name decides for all of them.
                return !(input instanceof GameInfo) || Boolean.TRUE.equals(visibility.get(((GameInfo) input).getName()));
            }
        });
    }

    /**
     * Arranges items for a grid of two small cells per row, where big icons, rooms and jackpot
     * headers fill a whole row. unfilledCellByType is 1 while a row holds one small game. If a
     * full-width item comes then, the next small game is pulled forward to fill the row. For
     * example, with [S1, B, S2, S3] the result is [S1, S2, B, S3].
     */
    static List<LobbyListItem> spaceOutGames(List<LobbyListItem> games) {
        List<LobbyListItem> spaced = new ArrayList<>();
        GameInfo nextSkipped = null;
        int unfilledCellByType = 0;

        for (int i = 0; i < games.size(); i++) {
            LobbyListItem item = games.get(i);

            // The game that was pulled forward is skipped when the loop reaches it, so it is not
            // added twice.
            if (item == nextSkipped) {
                nextSkipped = null;
                continue;
            }

            boolean bigIcon = item instanceof GameInfo && ((GameInfo) item).isBigIcon();
            // If no small game follows, the row stays half-filled and the full-width item is added
            // anyway.
            if ((bigIcon || item instanceof SlotGroup || item instanceof NamedIntList) && unfilledCellByType > 0) {
                for (int j = i + 1; j < games.size(); j++) {
                    LobbyListItem next = games.get(j);
                    if (next instanceof GameInfo && !((GameInfo) next).isBigIcon()) {
                        nextSkipped = (GameInfo) next;
                        spaced.add(nextSkipped);
                        break;
                    }
                }

                spaced.add(item);
                unfilledCellByType = 0;
                continue;
            }

            if (item instanceof SlotGroup || item instanceof NamedIntList) {
                spaced.add(item);
                unfilledCellByType = 0;
                continue;
            }

            // Two small games fill a row. A big icon seen while the row is empty uses a whole row,
            // so the count goes back to 0.
            ++unfilledCellByType;
            if (unfilledCellByType == 2 || bigIcon) {
                unfilledCellByType = 0;
            }

            spaced.add(item);
        }

        return spaced;
    }

    /**
     * Maps game id to game for the GameInfo items; if two games share an id, the last one wins.
     */
    static Map<Integer,GameInfo> indexById(List<LobbyListItem> games) {
        return CollectionUtils.reduce(games, new Reducer<HashMap<Integer, GameInfo>, LobbyListItem>() {
            @Override
            public HashMap<Integer, GameInfo> reduce(HashMap<Integer, GameInfo> result, LobbyListItem item) {
                if (item instanceof GameInfo) {
                    GameInfo game = (GameInfo) item;
                    result.put(game.getDefaultValue(), game);
                }

                return result;
            }
        }, new HashMap<Integer, GameInfo>());
    }

    /**
     * After each room, adds a preview of its games to the list: up to two small games, or a single
     * big one, which can only come first. For example, values [5 small, 7 big, 9 small] add 5,
     * skip 7 and add 9, giving a count of 2. Ids missing from gameIndex are passed over.
     */
    static List<LobbyListItem> expandWithJackpots(List<LobbyListItem> games, final Map<Integer, GameInfo> gameIndex) {
        return CollectionUtils.reduce(games, new Reducer<List<LobbyListItem>, LobbyListItem>() {
            @Override
            public List<LobbyListItem> reduce(List<LobbyListItem> result, LobbyListItem item) {
                result.add(item);

                if (item instanceof SlotGroup) {
                    SlotGroup group = (SlotGroup) item;
                    List<Integer> ids = group.getValues();
                    int jpCount = 0;

                    for (int i = 0; i < ids.size(); i++) {
                        int id = ids.get(i);
                        GameInfo jp = gameIndex.get(id);
                        if (jp == null) continue;

                        boolean bigIcon = jp.isBigIcon();
                        if (!bigIcon || jpCount <= 0) {
                            result.add(jp);
                            ++jpCount;

                            if (bigIcon || jpCount == 2) {
                                break;
                            }
                        }
                    }

                    // The count records how many preview items follow the room in the list.
                    group.setCount(jpCount);
                }

                return result;
            }
        }, new ArrayList<LobbyListItem>());
    }

    /**
     * Maps each game name to true unless the game's id is in an exclusive room's values.
     */
    private static Map<String,Boolean> computeVisibility(List<LobbyListItem> games, List<SlotGroup> rooms) {
        final List<SlotGroup> exclusive = filterByType(rooms, SlotGroup.ExclusivityMode.Exclusive);
        return CollectionUtils.reduce(games, new Reducer<Map<String,Boolean>,LobbyListItem>(){
            @Override
            public Map<String,Boolean> reduce(Map<String,Boolean> result, LobbyListItem item) {
                if (item instanceof GameInfo) {
                    GameInfo game = (GameInfo) item;
                    result.put(game.getName(), !hasExclusiveGroup(game, exclusive));
                }
                return result;
            }
        }, new HashMap<String,Boolean>());
    }

    private static boolean hasExclusiveGroup(GameInfo game, List<SlotGroup> exclusive) {
        return findGroupFor(game, exclusive) != null;
    }

    /**
     * Looks up each group's id in the device-language table first, then in the "en" table. A group
     * found in neither keeps its current label.
     */
    private static void applyTranslations(Hashtable<String, Hashtable<String, String>> translations, Collection<SlotGroup> roomConfigs, GameContext controller) {
        Hashtable<String, String> langTable = translations.get(controller.getDeviceInfo().getLanguage());
        Hashtable<String, String> fallbackTable = translations.get("en");
        for (SlotGroup group : roomConfigs) {
            String key = group.getId();
            if (langTable != null && langTable.containsKey(key)) {
                group.setLabel(langTable.get(key));
            }
            else if (fallbackTable != null && fallbackTable.containsKey(key)) {
                group.setLabel(fallbackTable.get(key));
            }
        }
    }

    /**
     * Builds the room list: all non-exclusive groups first, then games in their source order.
     * Before each game come the still-unused exclusive groups that contain it. Items in source
     * that are not GameInfo are dropped.
     */
    static List<LobbyListItem> attachGroups(Collection<SlotGroup> roomConfigs, List<LobbyListItem> source) {
        List<LobbyListItem> attached = new ArrayList<>();

        final List<SlotGroup> nonExclusive = filterByType(roomConfigs, SlotGroup.ExclusivityMode.NonExclusive);
        final List<SlotGroup> exclusive = filterByType(roomConfigs, SlotGroup.ExclusivityMode.Exclusive);

        attached.addAll(nonExclusive);

        return CollectionUtils.reduce(source, new Reducer<List<LobbyListItem>,LobbyListItem>(){
            @Override
            public List<LobbyListItem> reduce(List<LobbyListItem> result, LobbyListItem item) {
                if (item instanceof GameInfo) {
                    GameInfo game = (GameInfo) item;
                    SlotGroup group = null;
                    // Each group found is removed from the list, so an exclusive group appears
                    // once, before its first game, and the loop ends when no group is left for
                    // this game.
                    while ((group = findGroupFor(game, exclusive)) != null) {
                        result.add(group);
                        exclusive.remove(group);
                    }

                    result.add(game);
                }

                return result;
            }
        }, attached);
    }

    /**
     * Returns the first room in list order whose values contain the game's id, or null.
     */
    private static SlotGroup findGroupFor(GameInfo game, List<SlotGroup> rooms) {
        for (SlotGroup room : rooms) {
            if (room.containsValue(game.getDefaultValue())) return room;
        }
        return null;
    }

    private static List<SlotGroup> filterByType(Collection<SlotGroup> roomConfigs, final SlotGroup.ExclusivityMode exclusivity) {
        return CollectionUtils.filter(roomConfigs, new Function<Boolean, SlotGroup>() {
            @Override
            public Boolean apply(SlotGroup item) {
                return item.getExclusivity() == exclusivity;
            }
        });
    }

    /**
     * Asks the remote config for "room_" translations in the device language, with "en" included
     * as the fallback. A non-OK status is passed on as the task's failure.
     */
    private static ResultTask<Hashtable<String, Hashtable<String, String>>> fetchTranslations(final GameContext controller) {
        return new ResultTask<Hashtable<String, Hashtable<String, String>>>() {
            @Override
            public void process(Object arg) {
                String urlFilter = RemoteConfigApi.buildTranslationFilter(controller.getDeviceInfo().getLanguage(), "en", "room_", null, null);
                RemoteConfigApi.fetchTranslationTable(controller, urlFilter, new ErrorCodes.ResponseCallback<Hashtable<String, Hashtable<String, String>>>() {
                    @Override
                    public void onResult(int statusCode, Hashtable<String, Hashtable<String, String>> response, Object errorData, String errorText) {
                        if (statusCode == ErrorCodes.ResponseCallback.OK) {
                            onSuccess(response);
                        }
                        else {
                            onFailure(errorData, errorText);
                        }
                    }
                },null);
            }
        };
    }

    /**
     * Gives one group per room tag found on games, plus the last-played room. Built-in rooms sort
     * first by their roomOrder index. Every other key gets 1000, so those keep the set's iteration
     * order relative to each other.
     */
    static List<SlotGroup> buildGroups(List<LobbyListItem> games) {
        List<String> orderedIds = new ArrayList<>(collectRoomKeys(games));

        final List<String> order = roomOrder;
        Collections.sort(orderedIds, new Comparator() {
            @Override
            public int compare(Object game1, Object game2) {
                return compareRoomKeys((String) game1, (String) game2);
            }

            public int compareRoomKeys(String key1, String key2) {
                Integer roomIndex1 = order.contains(key1) ? order.indexOf(key1) : 1000;
                Integer roomIndex2 = order.contains(key2) ? order.indexOf(key2) : 1000;
                return roomIndex1.compareTo(roomIndex2);
            }
        });

        // Each group's values are the ids of games tagged with its key, in game order.
        return toGroups(buildGroupEntries(games, orderedIds));
    }

    private static List<SlotGroup> toGroups(List<ValuePair<String,List<Integer>>> keys) {
        return CollectionUtils.map(keys, new Function<SlotGroup, ValuePair<String, List<Integer>>>() {
            @Override
            public SlotGroup apply(ValuePair<String,List<Integer>> item) {
                SlotGroup group = new SlotGroup(item.first, item.second);
                // Only the built-in rooms are marked NonExclusive here.
                if (roomOrder.indexOf(item.first) >= 0) {
                    group.setExclusivity(SlotGroup.ExclusivityMode.NonExclusive);
                }

                return group;
            }
        });
    }

    private static List<ValuePair<String,List<Integer>>> buildGroupEntries(List<LobbyListItem> games, List<String> keys) {
        // A null game list gives every key an empty id list.
        final List<LobbyListItem> source = games != null ? games : new ArrayList<LobbyListItem>();
        return CollectionUtils.map(keys, new Function<ValuePair<String, List<Integer>>, String>() {
            @Override
            public ValuePair<String, List<Integer>> apply(String key) {
                ValuePair<String, List<Integer>> entry = new ValuePair<String, List<Integer>>(key, new ArrayList<Integer>());
                for (LobbyListItem holder : source) {
                    if (holder instanceof GameInfo) {
                        GameInfo game = (GameInfo) holder;
                        if (game.getTags() != null && game.getTags().contains(key)) {
                            entry.second.add(((GameInfo) holder).getDefaultValue());
                        }
                    }
                }
                return entry;
            }
        });
    }

    private static Set<String> collectRoomKeys(List<LobbyListItem> source) {
        return CollectionUtils.reduce(source, new Reducer<Set<String>,LobbyListItem>() {
            @Override
            public Set<String> reduce(Set<String> result, LobbyListItem item) {
                if (!(item instanceof GameInfo)) return result;

                List<String> tags = ((GameInfo) item).getTags();
                if (tags == null) return result;

                for (String tag : tags) {
                    if (tag.startsWith("room_")) {
                        result.add(tag);
                    }
                }

                return result;
            }
        }, new HashSet<String>(Collections.singletonList(ROOM_LAST_PLAYED)));
    }

    /**
     * Keeps only SlotGroup entries whose id is in ids.
     */
    private static List<LobbyListItem> filterGroupsByName(LobbyListItem[] roomList, final List<String> ids) {
        return CollectionUtils.filter(roomList, new Function<Boolean, LobbyListItem>() {
            @Override
            public Boolean apply(LobbyListItem item) {
                return item instanceof SlotGroup && ids.contains(((SlotGroup) item).getId());
            }
        });
    }

    /**
     * Every item must be a GameInfo; the cast fails otherwise. filterGamesById gives only GameInfo
     * items.
     */
    private static List<Integer> toGameIds(List<LobbyListItem> games) {
        return CollectionUtils.map(games, new Function<Integer, LobbyListItem>() {
            @Override
            public Integer apply(LobbyListItem item) {
                return ((GameInfo) item).getDefaultValue();
            }
        });
    }

    private static List<LobbyListItem> filterGamesById(LobbyListItem[] entries, final List<Integer> ids) {
        return CollectionUtils.filter(entries, new Function<Boolean, LobbyListItem>() {
            @Override
            public Boolean apply(LobbyListItem item) {
                return item instanceof GameInfo && ids.contains(((GameInfo) item).getDefaultValue());
            }
        });
    }

    /**
     * Returns the number of each played entry, in the same order; null gives an empty list.
     */
    private static List<Integer> toIds(TaggedValue[] playedGames) {
        if (playedGames == null) return new ArrayList<Integer>(){};

        return CollectionUtils.map(playedGames, new Function<Integer, TaggedValue>() {
            @Override
            public Integer apply(TaggedValue element) {
                return element.getNumber();
            }
        });
    }

    /**
     * Runs the request callback on the thread pool, then loads featured games there too. A false
     * result is only logged and the task still completes, so the chain goes on, just without
     * feature info.
     */
    public static ChainableTask<Object, Object> loadFeatured(final GameListComponent glc, boolean force) {
        return ResultTask.onExecutor(ExecutorHolder.threadPool, glc.createRequestCallback(null, force))
            .thenOn(ExecutorHolder.threadPool, new VoidTask() {
                @Override
                public void process(Object arg) {
                    glc.loadFeaturedGames(null, new ValueConsumer<Boolean>() {
                        @Override
                        public void accept(Boolean value) {
                            Boolean success = value;

                            if (Boolean.FALSE.equals(success)) {
                                LogFacade.info("Warning: Featured games could not be loaded successfully - game list will not contain feature info!");
                            }

                            complete();
                        }
                    });
                }
            });
    }

    /**
     * Looks through the free-spin loader's sessions for one whose game id equals the game that was
     * just started. If found, it records that session for a start without twists and clears the
     * started game to -1. The task's result is that game id, or 0 when nothing matches or no
     * response arrives. The finalizer is handed to the loader.
     */
    public static ResultTask<Integer> resumeUnfinishedSession(final NrgsClient nrgs, final CurrentGameModel cgm, final AppStateModel appModel, final StateMachine states, final int filterGameId, final Runnable finalizer) {
        return new ResultTask<Integer>() {
            @Override
            public void process(Object arg) {
                AdvantageHelper.createFreeSpinInfoLoader(nrgs)
                    .setSuccessHandler(new ValueConsumer<ValidatedResponse>() {
                        @Override
                        public void accept(ValidatedResponse value) {
                            ValidatedResponse resp = value;
                            if (resp != null) {
                                for (GameSessionData session : resp.sessions) {
                                    // Sessions without a game are skipped.
                                    if (session.game == null) continue;

                                    int cachedGameId = cgm.getStartedGameId();
                                    int gameId = session.game.gameId;
                                    if (gameId != cachedGameId) continue;

                                    cgm.setStartWithoutTwists(true);
                                    cgm.setStartedSessionId(session.id);
                                    cgm.setStartedGameId(-1);

                                    // The unfinished-session prompt is shown unless filterGameId
                                    // is positive and equals this game. In the lobby the prompt is
                                    // pushed as a view state right away; in any other state it is
                                    // queued as a lobby message.
                                    if (filterGameId <= 0 || filterGameId != gameId) {
                                        if (states.getCurrentState() instanceof StateLobby) {
                                            states.pushState(GameListComponent.ViewStates.UNFINISHED_SESSION, new SessionInfo(filterGameId, gameId));
                                        }
                                        else {
                                            appModel.addMessage(AppStateModel.MessageType.UNFINISHED_SESSION, new SessionInfo(filterGameId, gameId), AppStateModel.MessageQueueType.LOBBY);
                                        }
                                    }

                                    // Only the first matching session is used.
                                    onSuccess(gameId);
                                    return;
                                }

                                onSuccess(0);
                                return;
                            }

                            onSuccess(0);
                        }
                    })
                    .setFinalizer(finalizer)
                    .start();
            }
        };
    }

    /**
     * Market app gives 0; otherwise 5% of the cell height, cut to an int, so 200 pixels give 10
     * and 30 pixels give 1.
     */
    public static int computeMargin(GameListConfig cfg) {
        if (cfg.isMarketApp()) return (int) (CellStyles.getCellHeight() * 0.0);
        return (int) (CellStyles.getCellHeight() * 0.05);
    }

    /**
     * Returns the first GameListState among the menu's events, or null when the menu, its events
     * or such a state is missing.
     */
    public static GameListState findListState(StateBase menu) {
        if (menu == null) {
            return null;
        }

        List<StateNode> events = menu.getEvents();
        if (events != null) {
            for (StateNode event : events) {
                if (event instanceof GameListState) {
                    return (GameListState) event;
                }
            }
        }
        return null;
    }

    /**
     * MARKENAPP completes at once without calling the server. Otherwise it fetches the favourites
     * and completes only when the status is 200 and removeSelectedLines returns true.
     */
    public static VoidTask refreshGames(final AppMvcController controller, final GameListModel gameListModel) {
        return new VoidTask() {
            @Override
            public void process(Object arg) {
                if (controller.getUserSettings().getAppType() == AppConfig.AppType.MARKENAPP) {
                    complete();
                    return;
                }

                controller.getNrgsClient().getFavouriteGames(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        int sc = response.getStatusCode();
                        if (response instanceof FavouriteGameIdsResponse) {
                            FavouriteGameIdsResponse navResponse = (FavouriteGameIdsResponse) response;
                            if (sc == HttpURLConnection.HTTP_OK) {
                                if (GameListLoader.removeSelectedLines(navResponse, gameListModel)) {
                                    complete();
                                }
                                else {
                                    onFailure(navResponse, null);
                                }

                            }
                            else {
                                onFailure(navResponse, navResponse.getMessage());
                            }

                        }
                        else {
                            // Any response of another type fails with just its status code.
                            onFailure(sc, null);
                        }
                    }
                }, null);
            }
        };
    }

    /**
     * Marks the game as a favourite on the server. Only after a 200 reply is it also marked as
     * selected in the local model, so the model follows the server.
     */
    public static VoidTask updateGame(final int gameId, final AppMvcController controller, final GameListModel gameListModel) {
        return new VoidTask() {
            @Override
            public void process(Object arg) {
                controller.getNrgsClient().setFavouriteGame(gameId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        int sc = response.getStatusCode();
                        if (response instanceof FavouriteGameAddResponse) {
                            if (sc == HttpURLConnection.HTTP_OK) {
                                GameListLoader.selectGame(gameId, gameListModel);
                                complete();
                            }
                            else {
                                onFailure(sc, ((FavouriteGameAddResponse) response).getMessage());
                            }
                        }
                        else {
                            onFailure(sc, null);
                        }
                    }
                }, null);
            }
        };
    }

    /**
     * Removes the favourite on the server and, only after a 200 reply, deselects it in the local
     * model.
     */
    public static VoidTask removeGame(final int gameId, final AppMvcController controller, final GameListModel gameListModel) {
        return new VoidTask() {
            @Override
            public void process(Object arg) {
                controller.getNrgsClient().deleteFavouriteGame(gameId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        int sc = response.getStatusCode();
                        if (response instanceof FavouriteGameResponse) {
                            if (sc == HttpURLConnection.HTTP_OK) {
                                GameListLoader.deselectGame(gameId, gameListModel);
                                complete();
                            }
                            else {
                                onFailure(sc, ((FavouriteGameResponse) response).getMessage());
                            }
                        }
                        else {
                            onFailure(sc, null);
                        }
                    }
                }, null);
            }
        };
    }

    /**
     * Keeps ids of games that the model knows and that are mobile. Null ids and unknown ids are
     * dropped, and each dropped id is logged.
     */
    public static List<Integer> filterSupportedGames(List<Integer> gameIds, final GameListModel gameListModel) {
        return CollectionUtils.filter(gameIds, new Function<Boolean, Integer>() {
            @Override
            public Boolean apply(Integer input) {
                GameInfo game = input != null ? gameListModel.getGameById(input) : null;
                boolean supported = game != null && game.isMobile();

                if (!supported) {
                    LogFacade.info("[GameListUseCases] - found unsupported gameId: " + input);
                }

                return supported;
            }
        });
    }

    /**
     * Loads the recommended games and keeps only ids the model has a name for. An empty result is
     * stored as null, not as an empty list.
     */
    public static VoidTask loadGameInfos(final NrgsClient nrgs, final GameListModel gameList) {
        return new VoidTask() {
            @Override
            public void process(Object arg) {
                nrgs.getRecommendedGames(new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus response) {
                        String error = null;
                        if (response instanceof RankedGamesResponse) {
                            final RankedGamesResponse rankedGames = (RankedGamesResponse) response;
                            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                List<Integer> freeSpinGameIds = new ArrayList<>();
                                if (rankedGames.rankedGameIds != null) {
                                    freeSpinGameIds = CollectionUtils.filter(rankedGames.rankedGameIds, new Function<Boolean, Integer>() {
                                        @Override
                                        public Boolean apply(Integer gameId) {
                                            return gameList.getGameName(gameId) != null;
                                        }
                                    });
                                }

                                gameList.setFreeSpinGameIds(freeSpinGameIds.isEmpty() ? null : freeSpinGameIds);

                                onSuccess(response);
                                return;
                            }
                            else {
                                error = rankedGames.getMessage();
                            }
                        }

                        // A response of the wrong type, or a non-200 reply without a message, gets
                        // a generic error text with the short class name.
                        if (error == null) {
                            error = "Unexpected response. #" + ClassNameAbbreviator.abbreviate(GameListUseCases.class);
                        }

                        onFailure(response, error);
                    }
                }, null);
            }
        };
    }

    /**
     * Reads the app type, platform, filter state, room support and game count once, when built;
     * later changes are not seen. isSlowConnection reads the device tier each time it is called.
     */
    public static class GameListConfig {

        private final boolean marketApp;
        private final GameListModel gameList;
        private final Platform config;
        private final boolean featuresEnabled;
        private final boolean multipleGames;

        public GameListConfig(AppMvcController controller) {
            marketApp = controller.getUserSettings().getAppType() == AppConfig.AppType.MARKENAPP;
            config = controller.getDeviceInfo().getPlatform();
            GameListComponent gameListComponent = (GameListComponent) controller.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
            gameList = gameListComponent.getFilterState();
            featuresEnabled = controller.getUserSettings().isRoomsSupported();
            multipleGames = hasMultipleGames(controller);
        }

        public boolean isFeaturesEnabled() {
            return featuresEnabled;
        }

        public boolean isMarketApp() {
            return marketApp;
        }

        public boolean hasMultipleGamesFlag() {
            return multipleGames;
        }

        public Platform getConfig() {
            return config;
        }

        /**
         * Never true in the market app or before a device tier is cached. Otherwise the device
         * must be at least Slow tier and the list must have fade-in on.
         */
        public boolean isSlowConnection() {
            if (marketApp) return false;

            PerformanceTier pt = DeviceTierClassifier.getCachedTier();
            if (pt == null) return false;

            return pt.isAtLeast(PerformanceTier.Slow) && gameList.isGamelistFadeIn();
        }
    }

    /**
     * Holds two ints for the unfinished-session prompt; resumeUnfinishedSession passes the filter
     * game id first and the matched game id second.
     */
    public static class SessionInfo {

        private int gameId;
        private int sessionId;

        public SessionInfo(int gameId, int sessionId) {
            this.gameId = gameId;
            this.sessionId = sessionId;
        }

        public int getGameId() {
            return gameId;
        }

        public int getSessionId() {
            return sessionId;
        }
    }
}
