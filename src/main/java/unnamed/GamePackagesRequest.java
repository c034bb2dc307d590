/*
 * Builds a secure, cacheable GET to the freespins server that lists one game's packages, for
 * example player/games/7/packages.
 */
package unnamed;

public class GamePackagesRequest extends NrgsGetRequest {
    public GamePackagesRequest(int gameId, String currencyCode) {
        super(String.format(GamePackagesRequest.METHOD_PLAYER_GAMES_PACKAGES, String.valueOf(gameId)), null);
        // currencyCode is added as a parameter only when it is non-null.
        if (currencyCode != null) {
            this.addParam("currencyCode", currencyCode);
        }
        this.setServer(ApiCategory.freespins);
        this.setSecure(true);
        this.setCacheable(true);
    }

    private static final String METHOD_PLAYER_GAMES_PACKAGES = "player/games/%s/packages";
}
