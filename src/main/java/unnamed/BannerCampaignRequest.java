/*
 * GET request for the CRM "BannerCampaign" service, version "V1", carrying player, platform,
 * language, client, country and location prefix as query parameters.
 */
package unnamed;

public class BannerCampaignRequest extends CrmRequest {

    public BannerCampaignRequest(String platformId, int playerId, String langId, String client, String country, String locationPrefix) {
        // A null argument drops its pair from the query, while playerId is boxed and so is always
        // sent.
        super("BannerCampaign", "V1", buildQueryString(new Object[]{
                "platformID", platformId,
                "playerID", playerId,
                "langID", langId,
                "country", country,
                "client", client,
                "locationPrefix", locationPrefix}));
    }
}
