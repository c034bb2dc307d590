/*
 * Builds a PUT request on favouriteGames (v1) that sends the game id as a string, with the token
 * header.
 */
package unnamed;

public class FavouriteGameAddRequest extends PutRequest {

    public FavouriteGameAddRequest(int gameId, String sessionId) {
        super("favouriteGames", "v1", new Object[]{
            "gameId", String.valueOf(gameId)
        });
        addHeader("X-nrgs-token", sessionId);
    }
}
