/*
 * Holds the lobby's game list state in a DataModel: the full game array, rooms and current room,
 * the ordered mixed list of games and rooms, the active filter, fetch error texts, the last
 * jackpot response code and free-spin game ids. Each setter commits a single-key transaction, and
 * the getters cast the stored value back. Lookup helpers scan the game or ordered arrays linearly
 * by a game's default value. setLinkedJackpots and updateGamesFromList change GameInfo objects
 * already in the stored array and then store that same array again.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GameListModel extends DataModel {
	public static final String ANIMATE_GAMELIST_FADE_IN = "gamelistFadeIn";
	public static final String GAMES = "games";
	/**
	 * The constructor and some accessors use the literal strings rather than these constants, so
	 * any change to a key must be made in both places.
	 */
	private static final String ROOMS = "rooms";
	public static final String CURRENT_ROOM = "currentRoom";
	public static final String GAMES_AND_ROOMS_LIST = "gamesAndRoomsList";
	public static final String ORDERED_GAMES = "ordered_games";
	public static final String LINKED_JACKPOTS = "linked_jackpots";
	public static final String MODEL_KEY = "GameList";
	public static final String CURRENT_FILTER = "current_filter";
	private static final String FETCH_ERROR_TITLE = "fetch_error_title";
	private static final String FETCH_ERROR_MESSAGE = "fetch_error_message";
	private static final String LAST_JACKPOTS_RESPONSE_CODE = "lastJackpotsResponseCode";
	public static final String RECOMMENDED_GAME_IDS = "freeSpinGameIds";

	public GameListModel(StateStorage stateStorage) {
		super(MODEL_KEY, stateStorage);
		add("rooms", SlotGroup[].class);
		add("currentRoom", SlotGroup.class);
		add("games", GameInfo[].class);
		add("linked_jackpots", Map.class);
		add("gamesAndRoomsList", LobbyListItem[].class);
		add("ordered_games", LobbyListItem[].class);
		add("current_filter", FilterRegistry.FilterType.class);
		add("fetch_error_title", String.class);
		add("fetch_error_message", String.class);
		add("lastJackpotsResponseCode", Integer.class);
		add(ANIMATE_GAMELIST_FADE_IN, Boolean.class);
		add(RECOMMENDED_GAME_IDS, List.class);
	}

	public void setGames(GameInfo[] games) {
		this.beginTransaction().put("games", games).commit();
	}

	public GameInfo[] getGames() {
		return (GameInfo[]) this.get("games");
	}

	/**
	 * Games must already be set, because the loop reads the length of the stored array. For
	 * example, with the map {"A": [1, 2]}, games with default value 1 or 2 get category "A" and
	 * every other game gets null. The first matching entry in the map's iteration order wins.
	 */
	public void setLinkedJackpots(Map<String, List<Integer>> linkedJackpots) {
		this.beginTransaction().put("linked_jackpots", linkedJackpots).commit();
		GameInfo[] arr = this.getGames();
		GameInfo[] arr2 = arr;
		int len = arr.length;

		// Tag every game with the key of the linked jackpot that contains it
		for (int idx = 0; idx < len; ++idx) {
			GameInfo game = arr2[idx];
			String key = null;
			for (Map.Entry<String, List<Integer>> keyEntry : linkedJackpots
					.entrySet()) {
				if (keyEntry.getValue().contains(game.getDefaultValue())) {
					key = keyEntry.getKey();
					break;
				}
			}
			game.setCategory(key);
		}

		// The same, now changed, array is stored again so the updated categories are committed.
		this.setGames(arr);
	}

	public Map<String, List<Integer>> getLinkedJackpots() {
		return (Map) this.get("linked_jackpots");
	}

	public void setOrderedGames(LobbyListItem[] orderedGames) {
		this.beginTransaction().put("ordered_games", orderedGames).commit();
	}

	public GameInfo getGameById(final int gameId) {
		List gamesById = CollectionUtils
				.filter(this.getGames(), new Function<Boolean, GameInfo>() {
					@Override
					public Boolean apply(GameInfo game) {
						// Null entries return null instead of true or false.
						return game == null ? null
								: Boolean.valueOf(game
										.getDefaultValue() == gameId);
					}
				});
		// This returns the first match or null. Duplicate ids beyond the first are ignored.
		return gamesById.size() > 0 ? (GameInfo) gamesById.get(0) : null;
	}

	public List<GameInfo> getGamesByGroup(final String group) {
		if (group == null) {
			return null;
		} else {
			List gamesByGroup = CollectionUtils
					.filter(this.getGames(), new Function<Boolean, GameInfo>() {
						@Override
						public Boolean apply(GameInfo game) {
							// The group is matched against getName(). No match returns null rather
							// than an empty list.
							return Boolean.valueOf(group.equals(game.getName()));
						}
					});
			return gamesByGroup.size() > 0 ? gamesByGroup : null;
		}
	}

	public LobbyListItem[] getOrderedGames() {
		return (LobbyListItem[]) this.get("ordered_games");
	}

	public int indexOfGame(int gameId) {
		LobbyListItem[] orderedGames = this.getOrderedGames();
		if (orderedGames != null && orderedGames.length != 0) {
			for (int idx = 0; idx < orderedGames.length; ++idx) {
				LobbyListItem o = orderedGames[idx];
				// Only GameInfo entries can match; rooms in the ordered list are skipped. The
				// method returns -1 for a missing, empty or non-matching list.
				if (o instanceof GameInfo && ((GameInfo) o).getDefaultValue() == gameId) {
					return idx;
				}
			}

			return -1;
		} else {
			return -1;
		}
	}

	public int indexOfRoom(String roomId) {
		if (roomId == null) {
			return -1;
		} else {
			LobbyListItem[] orderedGames = this.getOrderedGames();
			if (orderedGames != null && orderedGames.length != 0) {
				for (int i = 0; i < orderedGames.length; ++i) {
					LobbyListItem o = orderedGames[i];
					// This mirrors indexOfGame but matches only SlotGroup entries by id.
					if (o instanceof SlotGroup
							&& roomId.equals(((SlotGroup) o).getId())) {
						return i;
					}
				}

				return -1;
			} else {
				return -1;
			}
		}
	}

	public void setRooms(SlotGroup[] rooms) {
		this.beginTransaction().put(ROOMS, rooms).commit();
	}

	public SlotGroup[] getRooms() {
		return (SlotGroup[]) this.get(ROOMS);
	}

	public void setCurrentRoom(SlotGroup currentRoom) {
		this.beginTransaction().put(CURRENT_ROOM, currentRoom).commit();
	}

	public SlotGroup getCurrentRoom() {
		return (SlotGroup) this.get(CURRENT_ROOM);
	}

	public void setGamelistFadeIn(boolean fadeIn) {
		this.beginTransaction().put(ANIMATE_GAMELIST_FADE_IN, Boolean.valueOf(fadeIn)).commit();
	}

	public boolean isGamelistFadeIn() {
		// The default is true when no value was ever stored.
		return this.get(ANIMATE_GAMELIST_FADE_IN, Boolean.valueOf(true)).booleanValue();
	}

	public void setGamesAndRoomsList(LobbyListItem[] list) {
		this.beginTransaction().put(GAMES_AND_ROOMS_LIST, list).commit();
	}

	public LobbyListItem[] getGamesAndRoomsList() {
		return (LobbyListItem[]) this.get(GAMES_AND_ROOMS_LIST);
	}

	public void setFetchErrorTitle(String title) {
		this.beginTransaction().put(FETCH_ERROR_TITLE, title).commit();
	}

	public String getFetchErrorTitle() {
		return (String) this.get(FETCH_ERROR_TITLE);
	}

	public void setFetchErrorMessage(String message) {
		this.beginTransaction().put(FETCH_ERROR_MESSAGE, message).commit();
	}

	public String getFetchErrorMessage() {
		return (String) this.get(FETCH_ERROR_MESSAGE);
	}

	public void updateGamesFromList(GameInfo[] newGames) {
		GameInfo[] oldGames = this.getGames();
		if (oldGames != null) {
			// Matching uses GameInfo.equals through Vector.indexOf. Each matched update is removed
			// from the vector, so it is applied to at most one old game. Games that appear only in
			// the new list are not added. When no games are stored yet, the call does nothing.
			Vector games = new Vector(Arrays.asList(newGames));
			GameInfo[] oldGames2 = oldGames;
			int len = oldGames.length;

			// Games missing from the new list are disabled and their values reset
			for (int idx = 0; idx < len; ++idx) {
				GameInfo game = oldGames2[idx];
				int indexOf = games.indexOf(game);
				if (indexOf >= 0) {
					GameInfo gameUpdate = (GameInfo) games.remove(indexOf);
					game.setEnabled(true);
					game.setMinBet(gameUpdate.getMinBet());
					// The new max bet also becomes the multiplier, which the game tile's jackpot
					// ticker falls back to when its figure grows too long.
					game.setMultiplier(gameUpdate.getMaxBet());
					game.setMaxBet(gameUpdate.getMaxBet());
				} else {
					game.setEnabled(false);
					game.setMinBet(0.0D);
					game.setMultiplier(0.0D);
					game.setMaxBet(0.0D);
				}
			}

			this.setGames(oldGames);
		}
	}

	public void setLastJackpotsResponseCode(int responseCode) {
		this.beginTransaction().put("lastJackpotsResponseCode", Integer.valueOf(responseCode)).commit();
	}

	public boolean isLastJackpotsResponseOk() {
		// With no code stored, the default is 200, so the response counts as OK until a failing
		// code is recorded.
		return this.get("lastJackpotsResponseCode", Integer.valueOf(HttpURLConnection.HTTP_OK)).intValue() == HttpURLConnection.HTTP_OK;
	}

	public String getGameName(int defaultValue) {
		GameInfo[] games = this.getGames();
		if (games != null) {
			GameInfo[] game2Check = games;
			int len = games.length;

			for (int idx = 0; idx < len; ++idx) {
				GameInfo game = game2Check[idx];
				if (defaultValue == game.getDefaultValue()) {
					// This returns getId() of the first game whose default value matches, or null
					// when none does or no games are stored.
					return game.getId();
				}
			}
		}

		return null;
	}

	public String getGameTitle(int defaultValue) {
		GameInfo[] games = this.getGames();
		if (games != null) {
			GameInfo[] game2Check = games;
			int len = games.length;

			for (int idx = 0; idx < len; ++idx) {
				GameInfo game = game2Check[idx];
				if (defaultValue == game.getDefaultValue()) {
					// This returns the first matching game's getIconPath(false).
					return game.getIconPath(false);
				}
			}
		}

		return null;
	}

	public int getFirstOrderedGameIdInRoom() {
		SlotGroup room = this.getCurrentRoom();
		if (room == null) {
			return -1;
		} else {
			Integer firstRoomGameId = null;
			int curIdx;
			// Both trackers start at Integer.MAX_VALUE, so the first room game found in the
			// ordered list always becomes the candidate.
			int idx = curIdx = Integer.MAX_VALUE;
			Iterator iter = room.getValues().iterator();

			while (iter.hasNext()) {
				int nextId = ((Integer) iter.next()).intValue();
				idx = this.indexOfGame(nextId);
				// This keeps the room game with the lowest ordered index. For example, with room
				// values [7, 3], where 7 is at index 5 and 3 at index 2, the result is 3. Games
				// absent from the ordered list are skipped, and -1 is returned when none are
				// present.
				if (idx > -1 && idx < curIdx) {
					firstRoomGameId = Integer.valueOf(nextId);
					curIdx = idx;
				}
			}

			return firstRoomGameId != null ? firstRoomGameId.intValue() : -1;
		}
	}

	public FilterRegistry.FilterType getCurrentFilter() {
		// Before any filter is set, the Default filter is returned.
		return this.get("current_filter", FilterRegistry.FilterType.Default);
	}

	public void setCurrentFilter(FilterRegistry.FilterType filterType) {
		this.beginTransaction().put("current_filter", filterType).commit();
	}

	public void setFreeSpinGameIds(List<Integer> gameIds) {
		this.beginTransaction().put(RECOMMENDED_GAME_IDS, gameIds).commit();
	}

	public List<Integer> getFreeSpinGameIds() {
		return (List) this.get(RECOMMENDED_GAME_IDS);
	}

	/**
	 * The game list counts as loaded once games have been set.
	 */
	public boolean isLoaded() {
		return getGames() != null;
	}
}
