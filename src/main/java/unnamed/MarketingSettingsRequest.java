/*
 * GET of marketing settings for the session given by the token parameter.
 */
package unnamed;

public class MarketingSettingsRequest extends NrgsGetRequest {
    public MarketingSettingsRequest(String token) {
        super("marketingSettings", "v1");
        addParam("X-nrgs-token", token);
    }
}
