/*
 * POST to shopBonus/collect (v1) on the social server, authorised by X-nrgs-token.
 */
package unnamed;

public class ShopBonusCollectRequest extends NrgsPostRequest {
    public ShopBonusCollectRequest(String token) {
        super("shopBonus/collect", "v1");
        addHeader("X-nrgs-token", token);
        setServer(ApiCategory.social);
    }
}
