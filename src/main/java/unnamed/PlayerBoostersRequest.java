/*
 * Builds a GET of the player's boosters on the boosters server, with the access-token header.
 */
package unnamed;

public class PlayerBoostersRequest extends NrgsGetRequest {
    public PlayerBoostersRequest(String accessToken) {
        super("players/boosters", null);
        this.addHeader("X-nrgs-token", accessToken);
        this.setServer(ApiCategory.boosters);
    }
}
