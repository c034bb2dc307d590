package unnamed;

/**
 * The game list component's models: the list and the game-start details.
 */
public interface ModelProvider {
    GameListModel getListModel();

    GameStartModel getDetailsModel();
}
