package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.ixledor.gta.AppTestBase;

import org.junit.After;
import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.CoinpackBuyComponent;
import unnamed.MvcBootstrap;
import unnamed.StateBase;
import unnamed.UserBar;
import unnamed.VipMessageBoxState;

/**
 * A paid pack whose receipt the server refuses (VALIDATE_EXTERNAL_SHOP_PURCHASE fails): the store
 * purchase is already consumed, the shop shows the purchase error and nothing is credited.
 */
public class ValidationRefusedTest extends AppTestBase {

    @After
    public void resetStore() {
        BillingClient.testReset();
    }

    @Test
    public void aRefusedReceiptShowsThePurchaseErrorAndCreditsNothing() {
        BillingClient.testPays("coinscom.ixledor.gta.twistpack.xs", 990000, "EUR");
        startAsGuest();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long before = guest.funMoney;
        server.nrgs.failNext("validateExternalShopPurchase", 400, 1);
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
        assertTrue("consumed before the check", BillingClient.newBuilder(null).build().queryPurchases("inapp").getPurchasesList().isEmpty());
    }
}
