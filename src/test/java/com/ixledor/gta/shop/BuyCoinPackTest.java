package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.ixledor.gta.AppTestBase;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.CoinpackBuyComponent;
import unnamed.MvcBootstrap;
import unnamed.StateBase;
import unnamed.StateContainer;
import unnamed.UserBar;

/**
 * The user bar's buy button opens the coin shop with the server's packs; buying the first (the
 * store pays by the test's call) runs PURCHASE, the store flow, consume and
 * VALIDATE_EXTERNAL_SHOP_PURCHASE and ends on the purchase-success screen with the gain the server
 * credited.
 */
public class BuyCoinPackTest extends AppTestBase {

    @After
    public void resetStore() {
        BillingClient.testReset();
    }

    @Test
    public void buyButtonOpensTheShopAndAPaidPackCreditsTheBalance() {
        BillingClient.testPays("coinscom.ixledor.gta.twistpack.xs", 990000, "EUR");
        startAsGuest();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long before = guest.funMoney;

        for (Object node : machine().getCurrentState().getEvents())
            if (node instanceof UserBar) ((UserBar) node).onValueChanged(UserBar.BUTTON_BUY_BIG);
        StateBase shop = waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        waitUntil("the packs listed", () -> !buyButtons(shop).isEmpty());
        buyButtons(shop).get(0).onValueChanged(CoinpackBuyComponent.BUTTON_BUY);

        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        assertEquals(before + 14000, guest.funMoney);
        // the wallet holds what the success screen shows; the receipt is done with
        CoinShopComponent coinShop = (CoinShopComponent) MvcBootstrap.getInstance().getAppController()
                .getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);
        CoinShopModel wallet = coinShop.getModel3().getWallet();
        assertEquals(Long.valueOf(14000), wallet.getTwistGain());
        assertEquals("com.ixledor.gta.twistpack.xs", wallet.getLastBoughtCoinPkgId());
        assertFalse(coinShop.hasItem());
    }

    /** The pack buttons of the shop's coin list, in list order. */
    static List<CoinpackBuyComponent> buyButtons(StateBase state) {
        List<CoinpackBuyComponent> found = new ArrayList<>();
        collect(state.getEvents(), found);
        return found;
    }

    private static void collect(List<?> nodes, List<CoinpackBuyComponent> found) {
        for (Object n : nodes) {
            if (n instanceof CoinpackBuyComponent) found.add((CoinpackBuyComponent) n);
            if (n instanceof StateContainer) collect(((StateContainer<?>) n).getChildren(), found);
        }
    }
}
