package unnamed;

public class ShopBonusValuesRequest extends GetRequest2 {
    public ShopBonusValuesRequest(String token) {
        super("shopBonus/values", "v1");
        addHeader("X-nrgs-token", token);
        // Routed to the social server, like the other bonus requests.
        setServer(ApiCategory.social);
    }
}
