/*
 * Builds a v1 GET of recommended games, with the access token sent as a header.
 */
package unnamed;

public class RecommendedGamesRequest extends NrgsGetRequest {
    public RecommendedGamesRequest(String accessToken) {
        super("recommendedGames", "v1");
        addHeader("X-nrgs-token", accessToken);
    }
}
