package unnamed;

public class MarketingSettingsRequest extends GetRequest2 {
    public MarketingSettingsRequest(String token) {
        super("marketingSettings", "v1");
        // The session token is the only parameter; no server override is set.
        addParam("X-nrgs-token", token);
    }
}
