/*
 * Builds a secure, cacheable PUT to the freespins server that accepts a package. For example, game
 * 7 and package 42 give the path player/games/7/packages/42/accept.
 */
package unnamed;

public class AcceptPackageRequest extends PutRequest {
    public AcceptPackageRequest(int gameId, long packageId) {
        super(String.format(AcceptPackageRequest.METHOD_PLAYER_GAMES_PACKAGES_PACKAGE_ACCEPT, String.valueOf(gameId), String.valueOf(packageId)), null);
        this.setServer(ApiCategory.freespins);
        this.setSecure(true);
        this.setCacheable(true);
    }

    private static final String METHOD_PLAYER_GAMES_PACKAGES_PACKAGE_ACCEPT = "player/games/%s/packages/%s/accept";
}
