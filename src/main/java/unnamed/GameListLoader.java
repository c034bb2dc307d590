/*
 * Applies server responses to the game list model that a GameListComponent exposes through
 * getFilterState. loadGames matches response entries to local definitions, fills in their tags,
 * title and A/B weights, and stores both the matched list and a map from jackpot name to game ids.
 * When rooms are supported, it then runs the list use case. loadBetLines, removeSelectedLines,
 * selectGame and deselectGame later adjust the games array the model holds, and applyGameTitle
 * records the fetch error title and message. selectGame and deselectGame do nothing while the
 * model holds no games array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GameListLoader {
  /**
   * Each response entry is matched to the first definition whose default value equals the entry's
   * nrgsId. Matched definitions are changed in place and kept in response order, and unmatched
   * entries are only logged. Returns false only when the response or its games list is null.
   */
  public static boolean loadGames(GamesResponse response, List<GameInfo> definitions, GameContext context, GameListComponent component, AppConfig config) {
    boolean active = false;
    // Jackpot name to the ids of the games tagged with it; filled by addGameId and stored on the
    // model after the loop.
    Map<String, List<Integer>> ids = new HashMap<String, List<Integer>>();
    if (response != null && response.games != null) {
      GameListModel model = component.getFilterState();
      List<GameInfo> result = new ArrayList<GameInfo>();
      for (int i = 0; i < response.games.size(); i++) {
        GameEntry game = response.games.get(i);
        int id = game.nrgsId;
        // Reset for every entry, so the log below reports only entries without a matching
        // definition.
        active = false;
        if (definitions != null) {
          for (GameInfo definition : definitions) {
            int gid = definition.getDefaultValue();
            boolean defined = gid == id;
            if (defined) {
              // The tags go into a mutable copy because a BigIcon tag may be appended; a null tag
              // array becomes an empty list.
              List<String> tags = (game.tags != null) ? new Vector<String>(Arrays.asList(game.tags)) : new Vector<String>();
              if (config.getAppType() == AppConfig.AppType.MARKENAPP) {
                // In the MARKENAPP build, a list with exactly one definition always gets the big
                // icon. The contains check keeps the tag from being added twice.
                if (definitions.size() == 1 && !tags.contains(GameInfo.GameTag.BigIcon.toString())) {
                  tags.add(GameInfo.GameTag.BigIcon.toString());
                }
              }
              addGameId(ids, id, tags);
              definition.setTags(tags.toArray(new String[0]));
              definition.setId(game.title);
              definition.setWeights((Collection)game.abTesting);
              active = true;
              // If two entries share an nrgsId, the same definition is added twice and keeps the
              // values of the later entry.
              result.add(definition);
              break;
            }
          }
        }
        if (!active) {
          LogFacade.info("[DEBUG] Game does not exist: " + game.title + " - Game id: " + id);
        }
      }
      // The model receives only matched definitions, in response order; unmatched entries leave no
      // trace in the model.
      model.setGames(result.<GameInfo>toArray(new GameInfo[result.size()]));
      model.setLinkedJackpots(ids);
      if (config.isRoomsSupported()) {
        // The matched GameInfo objects are passed directly as LobbyListItem, so GameInfo must be
        // assignable to that type.
        GameListUseCases.loadGameList(new ArrayList<LobbyListItem>(result), model, context).execute();
      }
      return true;
    } else {
      LogFacade.info("[DEBUG] Response of games failed");
      return false;
    }
  }
  
  /**
   * Adds the game id under the jackpot name derived from its tags, or does nothing when no name is
   * found. For example, if the tags of ids 5 and 7 both yield name N, the map ends up holding N ->
   * [5, 7].
   */
  private static void addGameId(Map<String, List<Integer>> ids, int id, List<String> tags) {
    String name = GameListUseCases.findJackpotName(tags);
    if (name != null) {
      List<Integer> associated = ids.get(name);
      if (associated == null) {
        associated = new ArrayList<Integer>();
      }
      associated.add(Integer.valueOf(id));
      // The put is needed for a newly created list; for an existing one it re-stores the same
      // list.
      ids.put(name, associated);
    }
  }
  
  /**
   * Only the first jackpot type is read, and it must be a BalanceTier. Each tier becomes one
   * active entry whose multiplier equals its maxWinnableAmount. Returns true even for an empty tier list.
   * Tier amounts must be non-null.
   */
  public static boolean loadBetLines(JackpotTypesResponse jackpotTypesResponse, GameListModel model) {
    if (jackpotTypesResponse != null) {
      List<GameInfo> betLines = new ArrayList<GameInfo>();
      if (jackpotTypesResponse.jackpotTypes != null && jackpotTypesResponse.jackpotTypes.size() > 0 && jackpotTypesResponse.jackpotTypes.get(0) != null && jackpotTypesResponse.jackpotTypes.get(0) instanceof BalanceTier) {
        BalanceTier type = (BalanceTier)jackpotTypesResponse.jackpotTypes.get(0);
        if (type.tiers != null) {
          Vector<StakeLevel> tiers = type.tiers;
          for (int i = 0; i < tiers.size(); i++) {
            StakeLevel tier = tiers.get(i);
            GameInfo betLine = new GameInfo(tier.gameId);
            betLine.setActive(true);
            betLine.setMaxBet(tier.maxWinnableAmount.doubleValue());
            // Min bet comes from the tier's per-second increment, while max bet and multiplier
            // both come from maxWinnableAmount.
            betLine.setMinBet(tier.amountIncrementPerSec.doubleValue());
            betLine.setMultiplier(tier.maxWinnableAmount.doubleValue());
            betLines.add(betLine);
          } 
          model.updateGamesFromList(betLines.toArray(new GameInfo[betLines.size()]));
          return true;
        } 
      } 
      return false;
    } 
    return false;
  }
  
  public static boolean applyGameTitle(GamesResponse response, GameListComponent c, StringResolver resolver, Class<?> errorModuleType) {
    if (response != null && c != null) {
      GameListModel model = c.getFilterState();
      // The title always comes from the resolver's lookup of the status code, and is null when
      // there is no resolver.
      model.setFetchErrorTitle((resolver != null) ? resolver.getString(response.statusCode) : null);
      String m = null;
      // A message sent by the server wins. Otherwise the status code is resolved in the context of
      // errorModuleType, and without a resolver the message stays null.
      if (response.message != null) {
        m = response.message;
      } else if (resolver != null) {
        m = resolver.getString(response.statusCode, errorModuleType);
      } 
      model.setFetchErrorMessage(m);
      return true;
    } 
    return false;
  }
  
  /**
   * Sets the locked flag, rather than removing anything, on every game whose default value appears
   * among the favourite ids. Returns false only for a null response.
   */
  public static boolean removeSelectedLines(FavouriteGameIdsResponse response, GameListModel model) {
    if (response != null) {
      GameInfo[] games = model.getGames();
      if (games != null && response.favouriteGameIds != null) {
        // Each favourite id is removed from this copy once it is used, so it locks at most one
        // game. With favourites [3.0] and two games of id 3, only the first is locked; the second
        // is unlocked.
        Vector<Double> favouriteGameIds = new Vector<Double>(response.favouriteGameIds);
        for (int i = 0; i < games.length; i++) {
          GameInfo game = games[i];
          // The int id is boxed as a Double, so the match succeeds only if the favourites hold
          // Double values equal to it.
          game.setLocked(favouriteGameIds.remove(Double.valueOf(game.getDefaultValue())));
        } 
      } 
      // Called even when no flags changed, which re-sets the same array, possibly null.
      model.setGames(games);
      return true;
    } 
    return false;
  }
  
  /**
   * Locks the first game with this id and re-sets the array so the model sees the change. If no
   * game matches, the model is not touched.
   */
  public static void selectGame(int game, GameListModel model) {
    GameInfo[] games = model.getGames();
    if (games != null) {
      for (int i = 0; i < games.length; i++) {
        GameInfo gameInfo = games[i];
        if (game == gameInfo.getDefaultValue()) {
          gameInfo.setLocked(true);
          model.setGames(games);
          break;
        } 
      } 
    }
  }
  
  /**
   * Mirror of selectGame: it unlocks the first matching game and re-sets the array only on a
   * match.
   */
  public static void deselectGame(int game, GameListModel model) {
    GameInfo[] games = model.getGames();
    if (games != null) {
      for (int i = 0; i < games.length; i++) {
        GameInfo gameInfo = games[i];
        if (game == gameInfo.getDefaultValue()) {
          gameInfo.setLocked(false);
          model.setGames(games);
          break;
        } 
      } 
    }
  }
}
