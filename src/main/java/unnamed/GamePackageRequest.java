/*
 * Builds a secure, cacheable GET to the freespins server for one package of one game. For example,
 * game 7 and package 42 give player/games/7/packages/42.
 */
package unnamed;

public class GamePackageRequest extends NrgsGetRequest {
    public GamePackageRequest(int gameId, long packageId) {
        super(String.format(GamePackageRequest.METHOD_PLAYER_GAMES_PACKAGES_PACKAGE, String.valueOf(gameId), String.valueOf(packageId)), null);
        this.setServer(ApiCategory.freespins);
        this.setSecure(true);
        this.setCacheable(true);
    }

    private static final String METHOD_PLAYER_GAMES_PACKAGES_PACKAGE = "player/games/%s/packages/%s";
}
