package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import java.util.List;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.PromotionComponent;
import unnamed.PromotionListComponent;
import unnamed.PromotionModel;
import unnamed.PromotionsModel;
import unnamed.StateBase;

/** A lobby banner of a CRM voucher campaign: a tap on its caption redeems the code (CRM_BONUSES_SET) once, then the campaign is gone. */
public class PromotionVoucherTest extends AppTestBase {

    private static int indexOf(List<PromotionModel> list, int id) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getPromotionId() == id) return i;
        return -1;
    }

    private static View shownButton(String text) {
        for (TextView v : shownTextViews()) if (v instanceof Button && text.contentEquals(v.getText())) return v;
        return null;
    }

    @Test
    public void voucherBannerRedeemsItsCodeOnce() {
        enterLobby();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long before = guest.funMoney;
        StateBase lobby = machine().getState(LobbyNavigator.StateKeys.LOBBY);
        PromotionListComponent banners = (PromotionListComponent) lobby.getView(PromotionComponent.BannerIds.PROMOTIONS_BANNER);
        PromotionComponent promotions = banners.getComponent();
        PromotionsModel model = promotions.getPromotionModels().getPromotionModel();
        // The startup fetched the guest's running campaigns; the voucher campaign 2001 is a lobby banner.
        int index = indexOf(model.getAvailablePromotions(), 2001);
        assertTrue(index >= 0);

        // the user swipes the banner list to the voucher's banner and taps its caption
        waitUntil("the banners shown", () -> shownButton("SHOP NOW!") != null);
        View banner = shownButton("SHOP NOW!");
        while (!(banner instanceof RecyclerView)) banner = (View) banner.getParent();
        RecyclerView list = (RecyclerView) banner;
        list.scrollToPosition(index);
        waitUntil("the voucher's banner shown", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && shownButton("REDEEM NOW!") != null);
        tapAt(shownButton("REDEEM NOW!"));
        waitUntil("the code redeemed", () -> guest.funMoney == before + 5000);
        assertTrue(server.nrgs.received.contains("crmBonuses/SPRING"));

        // The next fetch of the campaigns no longer brings it.
        promotions.createReloadAction().start();
        waitUntil("the campaign gone", () -> indexOf(model.getPromotions(), 2001) < 0 && indexOf(model.getPromotions(), 2002) >= 0);
        assertEquals(before + 5000, guest.funMoney);
    }
}
