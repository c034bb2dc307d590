/*
 * Turns the mocked network responses from AppCheats into campaign overrides on a CrmRequestSender.
 * applyCampaigns maps each mocked response to a campaign type and asks resolveBanner for the
 * override content. resolveBanner hands banner campaigns to createBanner, which picks a default
 * banner or a status-bearing override. Every override built here uses status 400.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Hashtable;

public class CampaignHelper {

    public static void applyCampaigns(CrmRequestSender sender, AppCheats appCheats) {

        AppCheats.MockedResponse[] responses = appCheats.getMockedNetworkResponses();
        if (responses != null) {
            for (AppCheats.MockedResponse response : responses) {
                // The null check is needed because a switch on a null enum value throws
                // NullPointerException.
                if (response != null) {
                    CrmRequestSender.CampaignType campaignType = null;
                    // Only Crm maps to a campaign type; any other response leaves campaignType
                    // null and is skipped.
                    switch (response) {
                        case Crm:
                            campaignType = CrmRequestSender.CampaignType.BANNER_CAMPAIGN;
                            break;
                    }

                    if (campaignType != null) {
                        // Build the campaign data for the provided configuration.
                        CampaignOverride campaignData = resolveBanner(campaignType, 400, null);

                        sender.setOverridden(campaignType, response.enabled);
                        sender.putOverride(campaignType, campaignData != null ? campaignData.content : "", 400);
                    }
                }
            }
        }
    }

    public static CampaignOverride resolveBanner(CrmRequestSender.CampaignType campaignType,
                                                 int status, Object responseData) {
        // BANNER_CAMPAIGN is the only handled type; any other type returns null.
        switch (campaignType) {
            case BANNER_CAMPAIGN:
                // responseData is used only when it is a String; any other object is passed on as
                // null.
                return createBanner(status, responseData instanceof String ? (String)responseData : null);
        }

        return null;
    }

    private static CampaignOverride createBanner(int status, String next) {
        // Only a 200 response with no body falls back to the default banner; for example, 400 with
        // null gives "" with 400.
        if (status == HttpURLConnection.HTTP_OK && next == null) {
            return BannerCampaigns.createForType(CrmRequestSender.CampaignType.BANNER_CAMPAIGN, null);
        } else {
            return new CampaignOverride(next == null ? "" : next, new Hashtable(), status);
        }
    }
}
