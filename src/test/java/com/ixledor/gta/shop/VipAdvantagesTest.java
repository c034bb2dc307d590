package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.app.states.StateVIPAdvantages;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.RankTier;
import unnamed.UserBar;
import unnamed.VipLevelInfoModel;

/**
 * The user bar's VIP button opens the VIP advantages with the player's level from VIP_STATUS and
 * the levels' advantages from the CMS; its shop button leads to the coin shop.
 */
public class VipAdvantagesTest extends ShopTestBase {

    @Test
    public void theVipButtonShowsTheLevelsAdvantagesAndLeadsToTheShop() {
        enterLobby();
        tapUserBar(UserBar.BUTTON_VIP);
        waitForState(LobbyNavigator.StateKeys.VIP_ADVANTAGES);

        VipLevelInfoModel levels = lobby().getModels().getVipLevelInfoModel();
        waitUntil("the CMS levels", () -> levels.getLevels() != null && levels.getLevelInfo(RankTier.GOLD) != null);
        assertEquals(20, levels.getLevelInfo(RankTier.GOLD).getTimeBonusMult());
        assertEquals(10, levels.getLevelInfo(RankTier.SILVER).getDailyBonusMult());
        assertEquals(RankTier.BRONZE, lobby().getTimeline().getVipStatus().getRank());

        waitForInput();
        tap(StateVIPAdvantages.BUTTON_SHOP);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
