/*
 * Turns a CRM banner-campaign reply into a list of PromotionData. The reply's list sits under
 * "__content__", which is where CrmCallContext puts any parsed JSON that is not a Hashtable. The
 * inherited ConfigReader reads from one current table at a time, and initValues swaps that table:
 * first to each campaign entry, then to a nested TimedCoinPacks table or to each coin-pack tier in
 * parseTier. A campaign's own fields must therefore be read before its tiers are parsed. Every
 * step checks status.isOk(), so once status is no longer ok the remaining entries and tiers are
 * skipped.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class BannerCampaignResponse extends CrmResponse {

    /**
     * Factory that CrmRequestSender hands to the call context, so parsed banner replies come back
     * as this type.
     */
    public final static ResponseFactory<Hashtable> builder2 = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable parsedContent, Hashtable headers, int status) {
            return new BannerCampaignResponse(parsedContent, headers, status);
        }
    };

    /**
     * Stays null when status is not ok or "__content__" is absent; otherwise it holds the accepted
     * campaigns in reply order, possibly none.
     */
    public Vector<PromotionData> campaigns;

    public BannerCampaignResponse(Hashtable parsedContent, Hashtable headers, int statusCode) {
        super(parsedContent, headers, statusCode);

        if (status.isOk())
        {
            Vector values = getVector("__content__", null);
            if (values != null)
            {
                campaigns = new Vector<>();
                for (Object value : values)
                {
                    // List items that are not a Hashtable, such as a bare string or number, are
                    // skipped without error.
                    if (status.isOk() && (value instanceof Hashtable))
                    {
                        PromotionData promoData = new PromotionData();
                        Hashtable ht = (Hashtable) value;
                        // From here on the getters read this campaign entry rather than the reply
                        // root.
                        initValues(ht);
                        promoData.name = getString2("Name", null);
                        promoData.crmCampaignId = getInt("crmCampaignID", 0);
                        promoData.bonusType = BonusType.fromString(getString2("type"));
                        promoData.actionUrl = getString2("actionURL", null);
                        promoData.actionUrl2 = getString2("actionURL2", null);
                        promoData.bannerPlaceholders = getString2("bannerPlaceholders", null);
                        promoData.endTime = getString2("EndTime", null);
                        promoData.bannerUrl4 = getString2("bannerURL4", null);
                        promoData.bannerUrl5 = getString2("bannerURL5", null);
                        promoData.bannerUrl6 = getString2("bannerURL6", null);
                        promoData.bannerUrl8 = getString2("bannerURL8", null);
                        promoData.bannerUrl9 = getString2("bannerURL9", null);
                        promoData.bannerUrl7 = getString2("bannerURL7", null);
                        promoData.textLine1 = getString2("textLine1", null);
                        promoData.textLine2 = getString2("textLine2", null);
                        promoData.textLine3 = getString2("textLine3", null);
                        promoData.textLine4 = getString2("textLine4", null);
                        promoData.textLine5 = getString2("textLine5", null);
                        promoData.takeDisplayFields();

                        // An entry whose type maps to null is dropped, as is any type with no case
                        // below; listed types are added even when their extra data is missing.
                        if (!status.isOk() || promoData.bonusType == null) continue;

                        switch (promoData.bonusType)
                        {
                            case COINPACK:
                            {
                                // The tier list is fetched before the loop because each parseTier
                                // call moves the reader onto a tier; coinPacks stays null when the
                                // list is missing.
                                Vector coinpacks = getVector2("BonusCoinPacks", null);
                                if (coinpacks != null)
                                {
                                    promoData.coinPacks = new Vector<>();
                                    for (Object entry : coinpacks)
                                    {
                                        BonusCoinPack coinpack = parseTier(entry);
                                        if (status.isOk() && coinpack != null)
                                        {
                                            promoData.coinPacks.add(coinpack);
                                        }
                                    }
                                }
                                campaigns.add(promoData);
                            }
                            break;

                            case TIMED_COINPACK:
                            {
                                // Reads "TimedCoinPacks" from the campaign entry and then makes it
                                // the current table, so "ios" and "android" below are looked up
                                // inside it.
                                ht = getHashtable("TimedCoinPacks", null);
                                if (ht != null)
                                {
                                    initValues(ht);

                                    promoData.coinPacks = new Vector<>();
                                    Vector coinpacks = new Vector();
                                    // Both platform lists are fetched before any tier is parsed,
                                    // since parseTier replaces the current table; ios tiers land
                                    // in coinPacks before android ones.
                                    coinpacks.add(getVector2("ios"));
                                    coinpacks.add(getVector2("android"));
                                    for (Object platformPacks : coinpacks) {
                                        // A platform whose list is absent or not a Vector is
                                        // skipped.
                                        if (!status.isOk() || !(platformPacks instanceof Vector)) continue;

                                        for (Object comp : (Vector) platformPacks)
                                        {
                                            BonusCoinPack coinpack = parseTier(comp);
                                            if (status.isOk() && coinpack != null)
                                            {
                                                promoData.coinPacks.add(coinpack);
                                            }
                                        }
                                    }
                                }
                                campaigns.add(promoData);
                            }
                            break;

                            case VOUCHER:
                            {
                                promoData.assignedVoucherCode = getString2("AssignedVoucherCode", null);
                                campaigns.add(promoData);
                            }
                            break;

                            case FREE_SPINS:
                            {
                                Vector games = getVector2("Games", null);
                                if (games != null) {
                                    promoData.games = new Vector<>();
                                    for(Object game : games)
                                    {
                                        // Game ids may arrive as numeric strings or as integers;
                                        // e.g. ["12", 7, true] yields [12, 7], while a non-numeric
                                        // string such as "x" makes new Integer throw
                                        // NumberFormatException.
                                        if (game instanceof String)
                                        {
                                            promoData.games.add(new Integer((String) game));
                                        }
                                        else if (game instanceof Integer)
                                        {
                                            promoData.games.add((Integer) game);
                                        }
                                    }
                                    // Amount and Lines are only read when a Games list exists;
                                    // otherwise they are left unset here.
                                    promoData.amount = getInt2("Amount", null);
                                    promoData.lines = getString2("Lines", null);
                                }
                                campaigns.add(promoData);
                            }
                            break;

                            // These types carry no extra data beyond the common fields.
                            case DEPOSIT_BONUS:
                            case MAX_BET_CLAIMABLE_BONUS:
                            case LEVEL_SCALEABLE_CLAIMABLE_BONUS:
                            case INFO_MAIL:
                            case FIXED_CLAIMABLE_BONUS:
                            {
                                campaigns.add(promoData);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null without touching the reader when status is not ok or the tier is not a
     * Hashtable; otherwise it leaves the reader on that tier after reading Percentage, Tier and
     * Client.
     */
    private BonusCoinPack parseTier(Object comp) {
        BonusCoinPack coinpack = null;
        if (status.isOk() && (comp instanceof Hashtable))
        {
            initValues((Hashtable) comp);
            coinpack = new BonusCoinPack();
            coinpack.percentage = getInt2("Percentage", null);
            coinpack.tier = getString2("Tier");
            coinpack.client = getString2("Client", null);
        }
        return coinpack;
    }
}
