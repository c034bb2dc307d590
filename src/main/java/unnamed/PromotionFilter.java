/*
 * Turns a banner-campaign response into the promotion list stored in the session's promotions
 * model. applyPromotionList cleans each campaign's tags and drops campaigns the app config cannot
 * serve. It converts the rest, marks the first popup active and replaces the stored list in one
 * write.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PromotionFilter {

    /**
     * Returns false, leaving the model untouched, when the promotions model is absent or the
     * response is another status type.
     */
    public static boolean applyPromotions(ResponseStatus response, PromotionComponent promotionComponent, UserProfile userData) {
        if (promotionComponent.getPromotionModels().getPromotionModel() != null && response instanceof BannerCampaignResponse) {
            return applyPromotionList((BannerCampaignResponse) response, promotionComponent, userData);
        }

        return false;
    }

    private static boolean applyPromotionList(BannerCampaignResponse response, PromotionComponent promotionComponent, UserProfile userData) {
        List<PromotionModel> announcements = new ArrayList<PromotionModel>();
        AppConfig appConfig = promotionComponent.getSession().getModel().getAppConfig();

        for (PromotionData data : response.campaigns) {
            normalizeTagList(data);

            if (isPromotionAllowed(data, appConfig)) {
                PromotionModel model = PromotionModel.fromData(data);
                announcements.add(model);
            }
        }

        PromotionsModel promotionsModel = promotionComponent.getPromotionModels().getPromotionModel();

        // Only the first popup in campaign order is activated: with popups at positions 2 and 4,
        // only position 2 gets setActive(true).
        if (!announcements.isEmpty()) {
            boolean activePopupFound = false;

            for (PromotionModel promotion : announcements) {
                if (promotion.isPopup() && !activePopupFound) {
                    promotion.setActive(true);
                    activePopupFound = true;
                }
            }
        }

        // Runs even when no campaign passed, so an empty response clears earlier promotions and
        // the method still returns true.
        promotionsModel.setPromotions(announcements);

        return true;
    }

    static void normalizeTagList(PromotionData data) {
        if (data.tags == null)
            return;
        String[] elements = data.tags.split(",");

        ArrayList<String> externalTags = new ArrayList<String>();

        for (String tag : elements) {
            // With no '#', indexOf gives -1, so idx is 0 and the whole tag is kept. Otherwise
            // everything through the first '#' is cut, so " x#sale " becomes "sale" after the
            // trim.
            int idx = tag.indexOf('#') + 1;
            if (idx >= 0)
                tag = tag.substring(idx);

            tag = tag.trim();

            // Drops duplicates while keeping first-seen order: "#a,b,#a" becomes "a,b".
            if (externalTags.indexOf(tag) == -1) {
                externalTags.add(tag);
            }
        }

        if (externalTags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String tag : externalTags) {
                sb.append(",").append(tag);
            }

            data.tags = sb.substring(1);
        }
    }

    private static boolean isPromotionAllowed(PromotionData promotionData, AppConfig appConfig) {
        if (promotionData == null) {
            return true;
        }

        // Only free-spin bonuses are restricted. They need free-spin support in the config and a
        // non-null, non-empty game list.
        switch (promotionData.bonusType) {
            case FREE_SPINS:
                if (!appConfig.isFreespinsSupported()) {
                    return false;
                }

                if (promotionData.games == null) {
                    return false;
                }
                return !promotionData.games.isEmpty();

            default:
                return true;
        }
    }
}
