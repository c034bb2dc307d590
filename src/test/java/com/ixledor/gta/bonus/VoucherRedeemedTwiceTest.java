package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import standin.server.NrgsApi;
import unnamed.PromotionComponent;
import unnamed.PromotionListComponent;
import unnamed.PromotionModel;
import unnamed.VipMessageBoxState;
import unnamed.LobbyNavigator;

/** A voucher code pays once: tapping its banner again before the campaigns are fetched anew shows the server's refusal. */
public class VoucherRedeemedTwiceTest extends BonusTestBase {

    @Test
    public void secondRedeemIsRefusedWithAMessage() {
        enterLobby();
        NrgsApi.Player guest = guest();
        long before = guest.funMoney;
        PromotionListComponent banners = (PromotionListComponent) machine().getState(LobbyNavigator.StateKeys.LOBBY)
                .getView(PromotionComponent.BannerIds.PROMOTIONS_BANNER);
        List<PromotionModel> shown = banners.getComponent().getPromotionModels().getPromotionModel().getAvailablePromotions();
        int index = 0;
        while (shown.get(index).getPromotionId() != 2001) index++;

        banners.onSelectionChanged(PromotionListComponent.LIST_PROMOTIONS, new int[] {index});
        waitUntil("the code redeemed", () -> guest.funMoney == before + 5000);
        banners.onSelectionChanged(PromotionListComponent.LIST_PROMOTIONS, new int[] {index});
        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        assertEquals(before + 5000, guest.funMoney);
    }
}
