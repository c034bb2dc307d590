package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.ixledor.gta.AppTestBase;

import org.junit.After;
import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.CoinPack;
import unnamed.CoinShopComponent;
import unnamed.CoinpackBuyComponent;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.StateBase;
import unnamed.StateNode;
import unnamed.UserBar;

/**
 * The user bar's buy button opens the coin shop with the server's packs; buying one (the store
 * pays by the test's call) runs PURCHASE, the store flow, consume and VALIDATE_EXTERNAL_SHOP_PURCHASE
 * and ends on the purchase-success screen with the balance the server credited.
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

        child(machine().getCurrentState(), UserBar.class).onValueChanged(UserBar.BUTTON_BUY_BIG);
        StateBase shop = waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        CoinShopComponent coinShop = (CoinShopComponent) component(CoinShopComponent.COMPONENT_KEY);
        waitUntil("the packs listed", () -> buyButtons(shop) > 0);
        CoinPack pack = coinShop.getModel3().getWallet().getCoinpacks()[0];
        assertEquals("coinscom.ixledor.gta.twistpack.xs", coinShop.getItemKey(pack));

        buyButton(shop, 0).onValueChanged(CoinpackBuyComponent.BUTTON_BUY);
        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        assertEquals(before + 14000, guest.funMoney);
        LoginComponent login = (LoginComponent) component(LoginComponent.COMPONENT_KEY);
        waitUntil("the balance follows the server", () -> login.getUserSession().getFunMoney() == guest.funMoney);
    }

    private static Object component(int key) {
        return MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(key);
    }

    @SuppressWarnings("unchecked")
    static <T> T child(StateBase state, Class<T> type) {
        for (Object node : state.getEvents()) if (type.isInstance(node)) return (T) node;
        throw new AssertionError("no " + type.getSimpleName() + " in " + state);
    }

    private static int buyButtons(StateBase shop) {
        return descendants(shop).size();
    }

    private static CoinpackBuyComponent buyButton(StateBase shop, int i) {
        return descendants(shop).get(i);
    }

    private static java.util.List<CoinpackBuyComponent> descendants(StateBase shop) {
        java.util.List<CoinpackBuyComponent> found = new java.util.ArrayList<>();
        collect((java.util.List<?>) shop.getEvents(), found);
        return found;
    }

    private static void collect(java.util.List<?> nodes, java.util.List<CoinpackBuyComponent> found) {
        if (nodes == null) return;
        for (Object n : nodes) {
            if (n instanceof CoinpackBuyComponent) found.add((CoinpackBuyComponent) n);
            if (n instanceof unnamed.StateContainer) collect(((unnamed.StateContainer<?>) n).getChildren(), found);
        }
    }
}
