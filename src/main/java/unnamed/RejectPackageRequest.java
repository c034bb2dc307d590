/*
 * Builds a secure, cacheable PUT to the freespins server that rejects a package. For example, game
 * 7 and package 42 give player/games/7/packages/42/reject.
 */
package unnamed;

public class RejectPackageRequest extends PutRequest {
    public RejectPackageRequest(int gameId, long packageId) {
        super(String.format(RejectPackageRequest.METHOD_PLAYER_GAMES_PACKAGES_PACKAGE_REJECT, String.valueOf(gameId), String.valueOf(packageId)), null);
        this.setServer(ApiCategory.freespins);
        this.setSecure(true);
        this.setCacheable(true);
    }

    private static final String METHOD_PLAYER_GAMES_PACKAGES_PACKAGE_REJECT = "player/games/%s/packages/%s/reject";
}
