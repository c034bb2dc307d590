package unnamed;

import java.util.Hashtable;

/**
 * Applies response data to the local models
 */
public class RequestDispatcher {

  /**
   *  Sets the last played games onto the player and notifies the observer to display them
   *
   * @param player to be set with the last played games
   * @param response of models for last played games
   * @return true if values were set
   */
  public static boolean dispatchParams(final UserModel player, final GameListModel gamesModel, final AppConfig config,
                                       final ResultObserver displayResults, final LastPlayedGamesResponse response) {
    // A null response returns false and leaves the player, the observer and the games model
    // untouched.
    if (response != null) {
      // The array keeps the response order and size. Each element must be a LastPlayedGamesData.
      final TaggedValue[] lastPlayedGames = new TaggedValue[response.lastPlayedGames.size()];

      for (int j = 0; j < response.lastPlayedGames.size(); j++) {
        final LastPlayedGamesData game = (LastPlayedGamesData) response.lastPlayedGames.get(j);
        lastPlayedGames[j] = new TaggedValue(game.gameId, game.lastStartDate);
      }

      player.setLastPlayedGames(lastPlayedGames);

      // The observer receives the array before any room sorting runs.
      displayResults.handleResults(gamesModel, lastPlayedGames);

      if (config.isRoomsSupported()) {
        GameListUseCases.sortGamesByOrder(gamesModel, lastPlayedGames);
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Helper to populate the config with values from params
   *
   * @param countryCode used as key prefix when resolving values
   * @param config to populate
   * @param params data source
   * @return true if params were present
   */
  public static boolean populateRequest(final String countryCode, final AppConfig config, final Hashtable<String, Object> params) {
    // Null params returns false without touching the config.
    if (params != null) {
      final String lastPackageSegment = config.getLastPackageSegment();
      final AppConfig.AppType appType = config.getAppType();
      // appType fills the market slot, the last package segment fills the language slot, and
      // countryCode fills the platform slot of the prefix lookup.
      PreferencePopulator.populatePreferences(config, appType != null ? appType.toString() : null,
                                                                    lastPackageSegment, countryCode, params);
    } else {
      return false;
    }

    return true;
  }

}
