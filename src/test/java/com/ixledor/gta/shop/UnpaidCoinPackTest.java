package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.CoinpackBuyComponent;
import unnamed.MvcBootstrap;
import unnamed.StateBase;
import unnamed.UserBar;
import unnamed.VipMessageBoxState;

/**
 * A user's try to buy a pack in the unpaid store: the server opens the purchase, the store does not
 * sell the pack, and the shop shows the purchase error, counts the failed payment and credits
 * nothing.
 */
public class UnpaidCoinPackTest extends AppTestBase {

    @Test
    public void anUnpaidPackShowsThePurchaseErrorAndCreditsNothing() {
        startAsGuest();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long before = guest.funMoney;
        for (Object node : machine().getCurrentState().getEvents())
            if (node instanceof UserBar) ((UserBar) node).onValueChanged(UserBar.BUTTON_BUY_BIG);
        StateBase shop = waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        waitUntil("the packs listed", () -> !BuyCoinPackTest.buyButtons(shop).isEmpty());

        BuyCoinPackTest.buyButtons(shop).get(0).onValueChanged(CoinpackBuyComponent.BUTTON_BUY);
        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        CoinShopComponent coinShop = (CoinShopComponent) MvcBootstrap.getInstance().getAppController()
                .getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);
        assertEquals(1, coinShop.getModel3().getWallet().getFailedPayAttempts());
        assertEquals(before, guest.funMoney);
        synchronized (server.nrgs.received) {
            assertFalse(server.nrgs.received.contains("validateExternalShopPurchase"));
        }
    }
}
