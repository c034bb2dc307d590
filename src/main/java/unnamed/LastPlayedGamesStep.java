/*
 * Task that requests the last ten played games; the callback reads these fields to apply the
 * reply.
 */
package unnamed;

final class LastPlayedGamesStep extends VoidTask {
    final NrgsClient client;
    final UserProfile userData;
    final GameListModel gameList;
    final AppConfig config;
    final ResultObserver observer;

    LastPlayedGamesStep(NrgsClient nrgsClient, UserProfile data, GameListModel games, AppConfig appConfig, ResultObserver resultObserver) {
        client = nrgsClient;
        userData = data;
        gameList = games;
        config = appConfig;
        observer = resultObserver;
    }

    @Override
    public void process(Object data) {
        LastPlayedGamesCallback listener = new LastPlayedGamesCallback(this);
        // The count of 10 fixes how many games are requested; the callback holds this task so it
        // can end it.
        client.getLastPlayedGames(10, listener, null);

    }
}
