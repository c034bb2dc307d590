/*
 * Builds a GET to shop/boosters v1 authenticated by the token header.
 */
package unnamed;

public class BoostersRequest extends NrgsGetRequest {
    public BoostersRequest(String token) {
        super("shop/boosters", "v1");
        addHeader("X-nrgs-token", token);
    }
}
