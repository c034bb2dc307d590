/*
 * GET for stampcard on the social server, passing null as the version.
 */
package unnamed;

public class StampCardRequest extends NrgsGetRequest {
    public StampCardRequest(String token) {
        super("stampcard", null);
        addHeader("X-nrgs-token", token);
        setServer(ApiCategory.social);
    }
}
