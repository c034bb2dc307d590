package unnamed;

public class FavouriteGamesRequest extends GetRequest2 {
    
    public FavouriteGamesRequest(String sessionId) {
        // Same path as add and delete. A GET lists the favourites.
        super("favouriteGames", "v1");
        addHeader("X-nrgs-token", sessionId);
    }
}
