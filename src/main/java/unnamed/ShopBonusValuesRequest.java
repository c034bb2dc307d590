/*
 * GET for shopBonus/values (v1) on the social server, authorised by X-nrgs-token.
 */
package unnamed;

public class ShopBonusValuesRequest extends NrgsGetRequest {
    public ShopBonusValuesRequest(String token) {
        super("shopBonus/values", "v1");
        addHeader("X-nrgs-token", token);
        setServer(ApiCategory.social);
    }
}
