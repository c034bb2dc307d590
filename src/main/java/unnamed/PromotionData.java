package unnamed;

import java.util.Vector;

/**
 * One CRM banner campaign as the campaign response reads it (name, id, bonus type, action URLs,
 * banner images, text lines, and the coin packs, voucher or free-spin games of its type), with the
 * display fields the promotion model and filter take from it.
 */
public class PromotionData {
    public String name;
    public int crmCampaignId;
    public BonusType bonusType;
    public String actionUrl;
    public String actionUrl2;
    public String bannerPlaceholders;
    public String endTime;
    public String bannerUrl4;
    public String bannerUrl5;
    public String bannerUrl6;
    public String bannerUrl7;
    public String bannerUrl8;
    public String bannerUrl9;
    public String textLine1;
    public String textLine2;
    public String textLine3;
    public String textLine4;
    public String textLine5;
    public Vector<BonusCoinPack> coinPacks;
    public String assignedVoucherCode;
    public Vector<Integer> games;
    public Integer amount;
    public String lines;

    public String text;
    public String imageUrl;
    public String buttonText;
    public String subtitle;
    public String detail;
    public String title;
    public String extra;
    public String category = "";
    public String shortName;
    public String overviewText;
    public String popupType;
    public String iconKey;
    public String iconUrl;
    public String tags;

    /**
     * The display fields from the campaign's banner fields, as the app's own campaign fixtures
     * (BannerCampaigns) lay them out: the placement (bannerPlaceholders) is the category, a lobby
     * teaser shows bannerURL5 with the button text of textLine3, a lobby popup shows the image
     * bannerURL4 over bannerURL6 with textLine1 and textLine2 above the textLine3 button. A seasonal event
     * (app.lobby.event.*) adds the images of the remaining banner fields: its overview (bannerURL7), its popup's
     * background (bannerURL8) and the overview once taken part (bannerURL9), the popup's extra line (textLine4) and
     * the overview's clickable area "x/y/width/height" (textLine5).
     */
    void takeDisplayFields() {
        category = bannerPlaceholders != null ? bannerPlaceholders : "";
        buttonText = bannerUrl5;
        title = bannerUrl4;
        imageUrl = bannerUrl6;
        subtitle = textLine1;
        detail = textLine2;
        text = textLine3;
        overviewText = bannerUrl7;
        shortName = bannerUrl8;
        popupType = bannerUrl9;
        iconKey = textLine4;
        iconUrl = textLine5;
    }
}
