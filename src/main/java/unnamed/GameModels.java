/*
 * Gives access to the game list model and the game start model.
 */
package unnamed;

public interface GameModels {
    GameListModel getGameList();

    GameStartModel getGameStart();
}
