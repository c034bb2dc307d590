/*
 * Builds a GET request on shop/coinpacks (v1) with the token header.
 */
package unnamed;

public class CoinpacksRequest extends NrgsGetRequest {

    public CoinpacksRequest(String sessionId) {
        super("shop/coinpacks", "v1");
        addHeader("X-nrgs-token", sessionId);
    }

}
