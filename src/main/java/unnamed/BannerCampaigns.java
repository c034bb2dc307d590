/*
 * Supplies a fixed CRM campaign response: createForType picks a payload by campaign type, and
 * buildBannerCampaigns wraps a JSON array of six campaign records in a CampaignOverride. No input
 * data, network or shared state is involved, so the result depends only on the enum constant
 * passed in. Every type other than BANNER_CAMPAIGN yields null, so callers must handle a missing
 * override.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Has no fields, so nothing carries over between calls; each result is rebuilt from the constant
 * text below.
 */
public class BannerCampaigns
{
	/**
	 * Switching on an enum throws NullPointerException when campaignType is null, before any case
	 * is tested, so a null type never reaches the null return.
	 */
	public static CampaignOverride createForType(CrmRequestSender.CampaignType campaignType, Object args) {
		switch (campaignType) {
		// This is the only constant with a case. Canned data for another type needs its own case
		// here and a builder like the one below.
		case BANNER_CAMPAIGN:
			// The Unicode escape in one text line is turned into its character by the Java
			// compiler, so the JSON text holds that character directly rather than a JSON escape
			// sequence.
			return buildBannerCampaigns();
		}
		// Reached for any type without a case above. There is no default branch, so the compiler
		// does not require every constant to be handled.
		return null;
	}

	/**
	 * Records differ mainly in Type and in which nested pack field is filled. TimedCoinPacks, when
	 * present, is an object with ios and android arrays of Tier, Percentage and Duration entries,
	 * and either array may be empty. BonusCoinPacks is a flat array in which each entry carries
	 * its own Client beside Tier and Percentage. Records of the other types leave both pack fields
	 * null. The Type strings used here (Voucher, TimedCoinPack, InfoMail, CoinPack) each match a
	 * BonusType label, so BonusType.fromString maps them to constants.
	 */
	private static CampaignOverride buildBannerCampaigns() {
		// The six records share one key set: campaignID, crmCampaignID, bannerURL1 to bannerURL10,
		// actionURL and actionURL2, bannerPlaceholders, textLine1 to textLine15, four numeric
		// bonus fields, ScheduledTime, EndTime, AssignedVoucherCode, NrgsCampaignId, customData,
		// the two pack fields and Type. Key casing is mixed, so keep it as written for any reader
		// that matches keys exactly. Unused slots hold either empty strings or null, depending on
		// the record. Some text lines carry placeholders in double square brackets. The expression
		// joins only literals, so it is a compile-time constant and every call gets the same
		// interned String.
		String content = "[{\n" +
				"\t\t\"campaignID\": \"\",\n" +
				"\t\t\"crmCampaignID\": 1710,\n" +
				"\t\t\"bannerURL1\": \"\",\n" +
				"\t\t\"bannerURL2\": \"\",\n" +
				"\t\t\"bannerURL3\": \"\",\n" +
				"\t\t\"bannerURL4\": \"\",\n" +
				"\t\t\"bannerURL5\": \"https://cdn.example/repository/images/shopcat.jpg\",\n" +
				"\t\t\"bannerURL6\": \"\",\n" +
				"\t\t\"bannerURL7\": \"\",\n" +
				"\t\t\"bannerURL8\": \"\",\n" +
				"\t\t\"bannerURL9\": \"\",\n" +
				"\t\t\"bannerURL10\": \"\",\n" +
				"\t\t\"actionURL\": \"open:shop\",\n" +
				"\t\t\"actionURL2\": \"\",\n" +
				"\t\t\"bannerPlaceholders\": \"app.lobby.teaser\",\n" +
				"\t\t\"textLine1\": \"\",\n" +
				"\t\t\"textLine2\": \"\",\n" +
				"\t\t\"textLine3\": \"Cuddle now!\",\n" +
				"\t\t\"textLine4\": \"\",\n" +
				"\t\t\"textLine5\": \"\",\n" +
				"\t\t\"textLine6\": \"\",\n" +
				"\t\t\"textLine7\": \"\",\n" +
				"\t\t\"textLine8\": \"\",\n" +
				"\t\t\"textLine9\": \"\",\n" +
				"\t\t\"textLine10\": \"\",\n" +
				"\t\t\"textLine11\": \"\",\n" +
				"\t\t\"textLine12\": \"\",\n" +
				"\t\t\"textLine13\": \"\",\n" +
				"\t\t\"textLine14\": \"\",\n" +
				"\t\t\"textLine15\": \"\",\n" +
				"\t\t\"RelBonusPercentage\": 0,\n" +
				"\t\t\"MaxBonusAmount\": 0,\n" +
				"\t\t\"MinDepositAmount\": 0,\n" +
				"\t\t\"AbsBonusAmount\": 5000,\n" +
				"\t\t\"ScheduledTime\": \"2017-07-10T13:41:00\",\n" +
				"\t\t\"EndTime\": \"2017-07-28T13:41:00\",\n" +
				"\t\t\"AssignedVoucherCode\": \"RVBGS6ED\",\n" +
				"\t\t\"NrgsCampaignId\": \"93e6e97e-c98f-4b1d-927f-2739f4d6f933\",\n" +
				"\t\t\"customData\": null,\n" +
				"\t\t\"BonusCoinPacks\": null,\n" +
				"\t\t\"Type\": \"Voucher\",\n" +
				"\t\t\"TimedCoinPacks\": null\n" +
				"\t},\n" +
				"\t{\n" +
				"\t\t\"campaignID\": null,\n" +
				"\t\t\"crmCampaignID\": 1747,\n" +
				"\t\t\"bannerURL1\": \"https://cdn.example/repository/images/nGT_Banner/GT_home_main_620x410.jpg\",\n" +
				"\t\t\"bannerURL2\": \"https://cdn.example/repository/images/nGT_Banner/Mobile2_620x490.jpg\",\n" +
				"\t\t\"bannerURL3\": \"https://cdn.example/repository/images/nGT_Banner/GT_home_sidebar_280x256.jpg\",\n" +
				"\t\t\"bannerURL4\": \"https://cdn.example/repository/images/nGT_Banner/GT_dashboard_top_780x250.jpg\",\n" +
				"\t\t\"bannerURL5\": \"https://cdn.example/repository/images/nGT_Banner/Mobile2_620x490.jpg\",\n" +
				"\t\t\"bannerURL6\": \"\",\n" +
				"\t\t\"bannerURL7\": \"\",\n" +
				"\t\t\"bannerURL8\": \"\",\n" +
				"\t\t\"bannerURL9\": \"\",\n" +
				"\t\t\"bannerURL10\": \"\",\n" +
				"\t\t\"actionURL\": null,\n" +
				"\t\t\"actionURL2\": null,\n" +
				"\t\t\"bannerPlaceholders\": null,\n" +
				"\t\t\"textLine1\": \"Hello [[nickname]] - hier kommen Deine [[absBonusAmount]] Twists\",\n" +
				"\t\t\"textLine2\": \"L\u00f6se den [[voucherCode]] ein\",\n" +
				"\t\t\"textLine3\": \"\",\n" +
				"\t\t\"textLine4\": \"\",\n" +
				"\t\t\"textLine5\": \"\",\n" +
				"\t\t\"textLine6\": \"\",\n" +
				"\t\t\"textLine7\": \"\",\n" +
				"\t\t\"textLine8\": \"\",\n" +
				"\t\t\"textLine9\": \"\",\n" +
				"\t\t\"textLine10\": \"\",\n" +
				"\t\t\"textLine11\": \"\",\n" +
				"\t\t\"textLine12\": \"\",\n" +
				"\t\t\"textLine13\": \"\",\n" +
				"\t\t\"textLine14\": \"\",\n" +
				"\t\t\"textLine15\": \"\",\n" +
				"\t\t\"RelBonusPercentage\": 0,\n" +
				"\t\t\"MaxBonusAmount\": 0,\n" +
				"\t\t\"MinDepositAmount\": 0,\n" +
				"\t\t\"AbsBonusAmount\": 0,\n" +
				"\t\t\"ScheduledTime\": \"2017-07-18T11:49:00\",\n" +
				"\t\t\"EndTime\": \"2017-07-30T11:49:00\",\n" +
				"\t\t\"AssignedVoucherCode\": null,\n" +
				"\t\t\"NrgsCampaignId\": null,\n" +
				"\t\t\"customData\": null,\n" +
				"\t\t\"BonusCoinPacks\": null,\n" +
				"\t\t\"Type\": \"TimedCoinPack\",\n" +
				"\t\t\"TimedCoinPacks\": {\n" +
				"\t\t\t\"ios\": [{\n" +
				"\t\t\t\t\"Tier\": \"S3\",\n" +
				"\t\t\t\t\"Percentage\": 1000,\n" +
				"\t\t\t\t\"Duration\": \"00:00:43\"\n" +
				"\t\t\t}],\n" +
				"\t\t\t\"android\": []\n" +
				"\t\t}\n" +
				"\t},\n" +
				"\t{\n" +
				"\t\t\"campaignID\": null,\n" +
				"\t\t\"crmCampaignID\": 1691,\n" +
				"\t\t\"bannerURL1\": \"\",\n" +
				"\t\t\"bannerURL2\": \"\",\n" +
				"\t\t\"bannerURL3\": \"\",\n" +
				"\t\t\"bannerURL4\": \"https://cdn.example/repository/images/nGT_Banner/nGT_promo_1920x1280_NewYearTwist.png\",\n" +
				"\t\t\"bannerURL5\": \"\",\n" +
				"\t\t\"bannerURL6\": \"https://cdn.example/repository/images/nGT_Banner/nGT_shopBG_1920x1280_NewYearTwist.png\",\n" +
				"\t\t\"bannerURL7\": \"\",\n" +
				"\t\t\"bannerURL8\": \"\",\n" +
				"\t\t\"bannerURL9\": \"\",\n" +
				"\t\t\"bannerURL10\": \"\",\n" +
				"\t\t\"actionURL\": null,\n" +
				"\t\t\"actionURL2\": null,\n" +
				"\t\t\"bannerPlaceholders\": \"app.lobby.popup\",\n" +
				"\t\t\"textLine1\": \"\",\n" +
				"\t\t\"textLine2\": \"\",\n" +
				"\t\t\"textLine3\": \"Buy now!\",\n" +
				"\t\t\"textLine4\": \"\",\n" +
				"\t\t\"textLine5\": \"\",\n" +
				"\t\t\"textLine6\": \"\",\n" +
				"\t\t\"textLine7\": \"\",\n" +
				"\t\t\"textLine8\": \"\",\n" +
				"\t\t\"textLine9\": \"\",\n" +
				"\t\t\"textLine10\": \"\",\n" +
				"\t\t\"textLine11\": \"\",\n" +
				"\t\t\"textLine12\": \"\",\n" +
				"\t\t\"textLine13\": \"\",\n" +
				"\t\t\"textLine14\": \"\",\n" +
				"\t\t\"textLine15\": \"\",\n" +
				"\t\t\"RelBonusPercentage\": 0,\n" +
				"\t\t\"MaxBonusAmount\": 0,\n" +
				"\t\t\"MinDepositAmount\": 0,\n" +
				"\t\t\"AbsBonusAmount\": 0,\n" +
				"\t\t\"ScheduledTime\": \"2017-07-06T18:11:00\",\n" +
				"\t\t\"EndTime\": \"2017-07-23T11:59:00\",\n" +
				"\t\t\"AssignedVoucherCode\": null,\n" +
				"\t\t\"NrgsCampaignId\": null,\n" +
				"\t\t\"customData\": null,\n" +
				"\t\t\"BonusCoinPacks\": null,\n" +
				"\t\t\"Type\": \"TimedCoinPack\",\n" +
				"\t\t\"TimedCoinPacks\": {\n" +
				"\t\t\t\"ios\": [{\n" +
				"\t\t\t\t\t\"Tier\": \"S1\",\n" +
				"\t\t\t\t\t\"Percentage\": 0,\n" +
				"\t\t\t\t\t\"Duration\": \"00:00:35\"\n" +
				"\t\t\t\t},\n" +
				"\t\t\t\t{\n" +
				"\t\t\t\t\t\"Tier\": \"S2\",\n" +
				"\t\t\t\t\t\"Percentage\": 300,\n" +
				"\t\t\t\t\t\"Duration\": \"00:00:45\"\n" +
				"\t\t\t\t}\n" +
				"\t\t\t],\n" +
				"\t\t\t\"android\": [{\n" +
				"\t\t\t\t\t\"Tier\": \"S1\",\n" +
				"\t\t\t\t\t\"Percentage\": 0,\n" +
				"\t\t\t\t\t\"Duration\": \"00:00:35\"\n" +
				"\t\t\t\t},\n" +
				"\t\t\t\t{\n" +
				"\t\t\t\t\t\"Tier\": \"S2\",\n" +
				"\t\t\t\t\t\"Percentage\": 300,\n" +
				"\t\t\t\t\t\"Duration\": \"00:00:45\"\n" +
				"\t\t\t\t}\n" +
				"\t\t\t]\n" +
				"\t\t}\n" +
				"\t},\n" +
				"\t{\n" +
				"\t\t\"campaignID\": null,\n" +
				"\t\t\"crmCampaignID\": 1701,\n" +
				"\t\t\"bannerURL1\": \"\",\n" +
				"\t\t\"bannerURL2\": \"\",\n" +
				"\t\t\"bannerURL3\": \"\",\n" +
				"\t\t\"bannerURL4\": \"\",\n" +
				"\t\t\"bannerURL5\": \"https://cdn.example/repository/images/shopcat.jpg\",\n" +
				"\t\t\"bannerURL6\": \"\",\n" +
				"\t\t\"bannerURL7\": \"\",\n" +
				"\t\t\"bannerURL8\": \"\",\n" +
				"\t\t\"bannerURL9\": \"\",\n" +
				"\t\t\"bannerURL10\": \"\",\n" +
				"\t\t\"actionURL\": \"open:shop\",\n" +
				"\t\t\"actionURL2\": null,\n" +
				"\t\t\"bannerPlaceholders\": \"app.lobby.teaser\",\n" +
				"\t\t\"textLine1\": \"\",\n" +
				"\t\t\"textLine2\": \"\",\n" +
				"\t\t\"textLine3\": \"Cuddle now!\",\n" +
				"\t\t\"textLine4\": \"\",\n" +
				"\t\t\"textLine5\": \"\",\n" +
				"\t\t\"textLine6\": \"\",\n" +
				"\t\t\"textLine7\": \"\",\n" +
				"\t\t\"textLine8\": \"\",\n" +
				"\t\t\"textLine9\": \"\",\n" +
				"\t\t\"textLine10\": \"\",\n" +
				"\t\t\"textLine11\": \"\",\n" +
				"\t\t\"textLine12\": \"\",\n" +
				"\t\t\"textLine13\": \"\",\n" +
				"\t\t\"textLine14\": \"\",\n" +
				"\t\t\"textLine15\": \"\",\n" +
				"\t\t\"RelBonusPercentage\": 0,\n" +
				"\t\t\"MaxBonusAmount\": 0,\n" +
				"\t\t\"MinDepositAmount\": 0,\n" +
				"\t\t\"AbsBonusAmount\": 0,\n" +
				"\t\t\"ScheduledTime\": \"2017-07-04T09:50:00\",\n" +
				"\t\t\"EndTime\": \"2017-07-30T09:50:00\",\n" +
				"\t\t\"AssignedVoucherCode\": null,\n" +
				"\t\t\"NrgsCampaignId\": null,\n" +
				"\t\t\"customData\": null,\n" +
				"\t\t\"BonusCoinPacks\": null,\n" +
				"\t\t\"Type\": \"InfoMail\",\n" +
				"\t\t\"TimedCoinPacks\": null\n" +
				"\t},\n" +
				"\t{\n" +
				"\t\t\"campaignID\": null,\n" +
				"\t\t\"crmCampaignID\": 1698,\n" +
				"\t\t\"bannerURL1\": \"\",\n" +
				"\t\t\"bannerURL2\": \"\",\n" +
				"\t\t\"bannerURL3\": \"\",\n" +
				"\t\t\"bannerURL4\": \"\",\n" +
				"\t\t\"bannerURL5\": \"https://cdn.example/repository/images/promo_new_game3_test.png\",\n" +
				"\t\t\"bannerURL6\": \"\",\n" +
				"\t\t\"bannerURL7\": \"\",\n" +
				"\t\t\"bannerURL8\": \"\",\n" +
				"\t\t\"bannerURL9\": \"\",\n" +
				"\t\t\"bannerURL10\": \"\",\n" +
				"\t\t\"actionURL\": \"launch:lordoftheocean\",\n" +
				"\t\t\"actionURL2\": null,\n" +
				"\t\t\"bannerPlaceholders\": \"app.lobby.teaser\",\n" +
				"\t\t\"textLine1\": \"\",\n" +
				"\t\t\"textLine2\": \"\",\n" +
				"\t\t\"textLine3\": \"Play now!\",\n" +
				"\t\t\"textLine4\": \"\",\n" +
				"\t\t\"textLine5\": \"\",\n" +
				"\t\t\"textLine6\": \"\",\n" +
				"\t\t\"textLine7\": \"\",\n" +
				"\t\t\"textLine8\": \"\",\n" +
				"\t\t\"textLine9\": \"\",\n" +
				"\t\t\"textLine10\": \"\",\n" +
				"\t\t\"textLine11\": \"\",\n" +
				"\t\t\"textLine12\": \"\",\n" +
				"\t\t\"textLine13\": \"\",\n" +
				"\t\t\"textLine14\": \"\",\n" +
				"\t\t\"textLine15\": \"\",\n" +
				"\t\t\"RelBonusPercentage\": 0,\n" +
				"\t\t\"MaxBonusAmount\": 0,\n" +
				"\t\t\"MinDepositAmount\": 0,\n" +
				"\t\t\"AbsBonusAmount\": 0,\n" +
				"\t\t\"ScheduledTime\": \"2017-07-03T09:32:00\",\n" +
				"\t\t\"EndTime\": \"2017-07-30T09:32:00\",\n" +
				"\t\t\"AssignedVoucherCode\": null,\n" +
				"\t\t\"NrgsCampaignId\": null,\n" +
				"\t\t\"customData\": null,\n" +
				"\t\t\"BonusCoinPacks\": null,\n" +
				"\t\t\"Type\": \"InfoMail\",\n" +
				"\t\t\"TimedCoinPacks\": null\n" +
				"\t},\n" +
				"\t{\n" +
				"\t\t\"campaignID\": null,\n" +
				"\t\t\"crmCampaignID\": 1695,\n" +
				"\t\t\"bannerURL1\": \"\",\n" +
				"\t\t\"bannerURL2\": \"\",\n" +
				"\t\t\"bannerURL3\": \"\",\n" +
				"\t\t\"bannerURL4\": \"https://cdn.example/repository/images/nGT_Banner/FirstPurchase_PopUp.PNG\",\n" +
				"\t\t\"bannerURL5\": \"\",\n" +
				"\t\t\"bannerURL6\": \"https://cdn.example/repository/images/nGT_Banner/FirstPurchase_ShopBackground.PNG\",\n" +
				"\t\t\"bannerURL7\": \"\",\n" +
				"\t\t\"bannerURL8\": \"\",\n" +
				"\t\t\"bannerURL9\": \"\",\n" +
				"\t\t\"bannerURL10\": \"\",\n" +
				"\t\t\"actionURL\": null,\n" +
				"\t\t\"actionURL2\": null,\n" +
				"\t\t\"bannerPlaceholders\": \"app.firstpurchase\",\n" +
				"\t\t\"textLine1\": \"\",\n" +
				"\t\t\"textLine2\": \"\",\n" +
				"\t\t\"textLine3\": \"Buy now!\",\n" +
				"\t\t\"textLine4\": \"\",\n" +
				"\t\t\"textLine5\": \"\",\n" +
				"\t\t\"textLine6\": \"\",\n" +
				"\t\t\"textLine7\": \"\",\n" +
				"\t\t\"textLine8\": \"\",\n" +
				"\t\t\"textLine9\": \"\",\n" +
				"\t\t\"textLine10\": \"\",\n" +
				"\t\t\"textLine11\": \"\",\n" +
				"\t\t\"textLine12\": \"\",\n" +
				"\t\t\"textLine13\": \"\",\n" +
				"\t\t\"textLine14\": \"\",\n" +
				"\t\t\"textLine15\": \"\",\n" +
				"\t\t\"RelBonusPercentage\": 0,\n" +
				"\t\t\"MaxBonusAmount\": 0,\n" +
				"\t\t\"MinDepositAmount\": 0,\n" +
				"\t\t\"AbsBonusAmount\": 0,\n" +
				"\t\t\"ScheduledTime\": \"2017-06-01T08:42:00\",\n" +
				"\t\t\"EndTime\": \"2017-07-31T08:42:00\",\n" +
				"\t\t\"AssignedVoucherCode\": null,\n" +
				"\t\t\"NrgsCampaignId\": null,\n" +
				"\t\t\"customData\": null,\n" +
				"\t\t\"BonusCoinPacks\": [{\n" +
				"\t\t\t\t\"Tier\": \"xxxl\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xxl\",\n" +
				"\t\t\t\t\"Client\": \"ios\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xxl\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xl\",\n" +
				"\t\t\t\t\"Client\": \"ios\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xl\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"l\",\n" +
				"\t\t\t\t\"Client\": \"ios\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"l\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"m\",\n" +
				"\t\t\t\t\"Client\": \"ios\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"m\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"s\",\n" +
				"\t\t\t\t\"Client\": \"ios\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"s\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xs\",\n" +
				"\t\t\t\t\"Client\": \"ios\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xs\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xxs\",\n" +
				"\t\t\t\t\"Client\": \"ios\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t},\n" +
				"\t\t\t{\n" +
				"\t\t\t\t\"Tier\": \"xxs\",\n" +
				"\t\t\t\t\"Client\": \"android\",\n" +
				"\t\t\t\t\"Percentage\": 20\n" +
				"\t\t\t}\n" +
				"\t\t],\n" +
				"\t\t\"Type\": \"CoinPack\",\n" +
				"\t\t\"TimedCoinPacks\": null\n" +
				"\t}\n" +
				"]";

		// Each call allocates a new CampaignOverride and an empty Hashtable around the shared
		// string, together with the fixed integer 200. Results from different calls differ only in
		// object identity.
		return new CampaignOverride(content, new Hashtable<>(), 200);
	}
}
