/*
 * Builds a DELETE request on favouriteGames (v1) with the token header.
 */
package unnamed;

public class FavouriteGameRequest extends DeleteRequest {

    public FavouriteGameRequest(int gameId, String sessionId) {
        super("favouriteGames", "v1");
        // A non-negative id is appended as a path segment, so 42 adds /42; a negative id leaves
        // the collection URL unchanged.
        if (gameId >= 0) {
            setUrl(String.format("%s/%s", getUrl(), String.valueOf(gameId)));
        }
        addHeader("X-nrgs-token", sessionId);
    }

}
