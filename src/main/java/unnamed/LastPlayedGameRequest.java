/*
 * GET of the last-played entry for one game, with the game id as a path segment and the session
 * token as a parameter.
 */
package unnamed;

public class LastPlayedGameRequest extends NrgsGetRequest {
    public LastPlayedGameRequest(int gameId, String token) {
        super("lastPlayedGames", "v1");
        String path = getPath();
        path += "/" + gameId;
        setPath(path);
        addParam("X-nrgs-token", token);
    }
}
