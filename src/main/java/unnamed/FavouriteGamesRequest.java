/*
 * Builds a GET request on favouriteGames (v1) with the token header.
 */
package unnamed;

public class FavouriteGamesRequest extends NrgsGetRequest {
    
    public FavouriteGamesRequest(String sessionId) {
        super("favouriteGames", "v1");
        addHeader("X-nrgs-token", sessionId);
    }
}
