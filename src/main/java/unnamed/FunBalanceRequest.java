/*
 * Builds a v1 GET of the fun-money balance, with the access token sent as a header.
 */
package unnamed;

public class FunBalanceRequest extends NrgsGetRequest {
    public FunBalanceRequest(String accessToken) {
        super("player/balance/fun", "v1");
        this.addHeader("X-nrgs-token", accessToken);
    }
}
