package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.widget.TextView;

import com.ixledor.gta.app.states.StateVIPAdvantages;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.RankTier;
import unnamed.UserBar;
import unnamed.VipLevelInfoModel;

/**
 * The user bar's VIP button opens the VIP advantages with the player's level from VIP_STATUS and
 * the levels' advantages from the CMS; the VIP status box shows beside the shop button, which leads to the coin shop.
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
        // the status box's texts are not under BUY COINS: a touch on them leaves the advantages open
        Rect shop = new Rect(), text = new Rect();
        for (String label : new String[] {"VIP: BRONZE", "1,000 VIP points to SILVER"}) {
            waitUntil(label + " shown", () -> shownTexts().contains(label));
            TextView shown = shownTextView(label);
            shown.getGlobalVisibleRect(text);
            view(StateVIPAdvantages.BUTTON_SHOP).getGlobalVisibleRect(shop);
            assertFalse(label + " under BUY COINS", Rect.intersects(text, shop));
            tapAt(shown);
            idle(1000);
            assertEquals(label + " touched", LobbyNavigator.StateKeys.VIP_ADVANTAGES, machine().getCurrentState().getStateId());
        }
        tap(StateVIPAdvantages.BUTTON_SHOP);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
