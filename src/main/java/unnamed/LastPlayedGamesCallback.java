/*
 * Handles the last-played-games reply for LastPlayedGamesStep. On HTTP 200, dispatchParams decides
 * between success and failure; any other status fails the task with that status code.
 */
package unnamed;

import java.net.HttpURLConnection;

class LastPlayedGamesCallback implements ResponseStatusListener {
    final LastPlayedGamesStep task;

    LastPlayedGamesCallback(LastPlayedGamesStep parentTask) {
        task = parentTask;
    }

    @Override
    public void onResult(ResponseStatus resource) {
        if (resource instanceof LastPlayedGamesResponse) {
            LastPlayedGamesResponse response = (LastPlayedGamesResponse) resource;
            final int error = resource.getStatusCode();

            // A 200 reply still fails, with no code or message, when dispatchParams returns false.
            if (error == HttpURLConnection.HTTP_OK) {
                if (RequestDispatcher.dispatchParams(task.userData, task.gameList, task.config, task.observer, response)) {
                    task.onSuccess(null);
                } else {
                    task.onFailure(null, null);
                }
                return;
            }

            task.onFailure(error, null);
        }
    }
}
