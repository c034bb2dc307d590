/*
 * Builds banner campaign responses straight from JSON text, with no network, and checks both the
 * parsed campaign entries and the promotion models made from them. Each test passes one array of
 * campaign objects and asserts on how many entries remain, their order and their field values.
 */
package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Hashtable;

import unnamed.BannerCampaignResponse;
import unnamed.BonusType;
import unnamed.JsonCodec;
import unnamed.PromotionModel;

/** The CRM banner campaigns as the app reads them: lobby teasers and popups by placement, unknown types dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerCampaignsTest {

    /**
     * The parsed JSON goes into the response under the "__content__" key, with an empty second
     * table and status 200.
     */
    private static BannerCampaignResponse read(String json) {
        Hashtable content = new Hashtable();
        content.put("__content__", JsonCodec.fromJson(json));
        return new BannerCampaignResponse(content, new Hashtable(), 200);
    }

    @Test
    public void teasersAndPopupsComeFromTheirPlacement() {
        // The first entry carries the teaser placeholder with textLine3 and an action; the second
        // carries the popup placeholder with two text lines, two images and a voucher code.
        BannerCampaignResponse r = read("[{\"crmCampaignID\":1,\"type\":\"InfoMail\",\"bannerPlaceholders\":\"app.lobby.teaser\","
                + "\"bannerURL5\":\"teaser.png\",\"textLine3\":\"Shop now!\",\"actionURL\":\"OPEN:COINSHOP\"},"
                + "{\"crmCampaignID\":2,\"type\":\"Voucher\",\"bannerPlaceholders\":\"app.lobby.popup\",\"bannerURL4\":\"popup.png\","
                + "\"bannerURL6\":\"back.png\",\"textLine1\":\"Spring\",\"textLine2\":\"Redeem it\",\"AssignedVoucherCode\":\"SPRING\"}]");

        // Both types are kept, in array order, so index 0 is the teaser and index 1 the popup.
        assertEquals(2, r.campaigns.size());
        PromotionModel teaser = PromotionModel.fromData(r.campaigns.get(0));
        assertTrue(teaser.isTeaser());
        assertFalse(teaser.isPopup());
        // The teaser's text is its textLine3.
        assertEquals("Shop now!", teaser.getText());
        PromotionModel popup = PromotionModel.fromData(r.campaigns.get(1));
        assertTrue(popup.isPopup());
        assertFalse(popup.isTeaser());
        // The popup's subtitle is textLine1 ("Spring"), not textLine2.
        assertEquals("Spring", popup.getSubtitle());
        // The voucher code is read from the raw campaign entry, not from the model.
        assertEquals("SPRING", r.campaigns.get(1).assignedVoucherCode);
    }

    @Test
    public void unknownTypesAreDroppedAndFreeSpinGamesRead() {
        BannerCampaignResponse r = read("[{\"crmCampaignID\":1,\"type\":\"Lottery\"},"
                + "{\"crmCampaignID\":3,\"type\":\"FreeSpins\",\"Games\":[\"12\",\"13\"],\"Amount\":10,\"Lines\":\"20\"}]");

        // Of the two entries only the FreeSpins one remains.
        assertEquals(1, r.campaigns.size());
        assertEquals(BonusType.FREE_SPINS, r.campaigns.get(0).bonusType);
        // Game ids sent as JSON strings "12" and "13" are read as the integers 12 and 13.
        assertEquals(Arrays.asList(12, 13), r.campaigns.get(0).games);
        // The numeric Amount 10 arrives boxed; the Lines value is not checked.
        assertEquals(Integer.valueOf(10), r.campaigns.get(0).amount);
    }
}
