/*
 * Builds a secure, cacheable GET of the player's packages at player/packages on the freespins
 * server.
 */
package unnamed;

public class PlayerPackagesRequest extends NrgsGetRequest {
    public PlayerPackagesRequest() {
        super(PlayerPackagesRequest.METHOD_PLAYER_PACKAGES , null);
        this.setServer(ApiCategory.freespins);
        this.setSecure(true);
        this.setCacheable(true);
    }

    private static final String METHOD_PLAYER_PACKAGES = "player/packages";
}
