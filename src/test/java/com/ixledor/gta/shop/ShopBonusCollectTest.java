package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.MvcBootstrap;
import unnamed.ShopBonusComponent;
import unnamed.ShopBonusModel;
import unnamed.StateBase;
import unnamed.UserBar;

/** The shop bonus in the coin shop: collecting it sends SHOP_BONUS_COLLECT and starts the next wait. */
public class ShopBonusCollectTest extends AppTestBase {

    @Test
    public void collectingTheShopBonusCreditsItAndStartsTheWait() {
        startAsGuest();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long before = guest.funMoney;
        for (Object node : machine().getCurrentState().getEvents())
            if (node instanceof UserBar) ((UserBar) node).onValueChanged(UserBar.BUTTON_BUY_BIG);
        StateBase shop = waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        CoinShopComponent coinShop = (CoinShopComponent) MvcBootstrap.getInstance().getAppController()
                .getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);
        ShopBonusModel bonus = coinShop.getModel3().getShopBonusModel();
        waitUntil("the bonus values loaded", () -> bonus.getWinningAmount() == 1000);

        for (Object node : shop.getEvents())
            if (node instanceof ShopBonusComponent) ((ShopBonusComponent) node).onValueChanged(ShopBonusComponent.BUTTON_COLLECT);
        waitUntil("the next bonus waits", () -> bonus.getNextAvailableMillis() > 0);
        assertEquals(before + 1000, guest.funMoney);
        assertTrue(guest.shopBonusAt > System.currentTimeMillis());
    }
}
