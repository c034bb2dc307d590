package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;
import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;
import com.rennonex.app.mvc.components.coin_shop.states.StateTimedCoinShop;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.GameContext;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.UserBar;

/**
 * The user bar's deal button opens the timed deal with the stage the server runs now; buying it (the
 * store pays by the test's call) credits the stage's coins, and once the success popup is closed the deal button
 * offers the server's next stage.
 */
public class TimedDealTest extends ShopTestBase {

    @Test
    public void dealButtonShowsTheStageAndBuyingItOffersTheNext() {
        BillingClient.testPays("coinss1_1", 2990000, "EUR");
        enterLobby();
        NrgsApi.Player guest = player();
        long before = guest.funMoney;
        GameContext app = MvcBootstrap.getInstance().getAppController();

        tapUserBar(UserBar.BUTTON_DEAL);
        waitForState(CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP);
        waitForInput();
        assertEquals("s1_1", app.getBonusState().getActiveCoinpack().getId());
        tap(StateTimedCoinShop.BUTTON_BUY);

        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        assertEquals(before + 60000, guest.funMoney);
        waitUntil("the next stage offered", () -> app.getBonusState().getActiveCoinpack() != null
                && "s2_2".equals(app.getBonusState().getActiveCoinpack().getId()));
        // the success popup's button closes it and the deal with it; the stamp the purchase earned shows over the lobby
        // a moment later: she closes it, and the deal button offers the next stage
        tap(StatePurchaseSuccess.BUTTON_AWESOME);
        closeUntil(CoinShopComponent.ShopStateTypes.STAMP_COLLECTED);
        tap(StateStampCollected.BUTTON_OK);
        closeUntil(LobbyNavigator.StateKeys.LOBBY);
        tapUserBar(UserBar.BUTTON_DEAL);
        waitForState(CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP);
        assertEquals("s2_2", app.getBonusState().getActiveCoinpack().getId());
    }
}
