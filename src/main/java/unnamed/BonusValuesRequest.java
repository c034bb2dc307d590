/*
 * Builds a GET request on claimableBonuses/values (v1) with the token header, sent to the social
 * server.
 */
package unnamed;

public class BonusValuesRequest extends NrgsGetRequest {

    public BonusValuesRequest(CampaignMessage.CampaignType bonusType, String sessionId) {
        super("claimableBonuses/values", "v1");
        String url = getUrl();
        // A non-null type adds ?bonusType= followed by the type's toString(); a null type leaves
        // the URL unfiltered.
        if (bonusType != null) {
            url += String.format("?%s=%s", "bonusType", bonusType.toString());
        }
        setUrl(url);
        addHeader("X-nrgs-token", sessionId);
        setServer(ApiCategory.social);
    }

}
