package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.ShopBonusComponent;
import unnamed.ShopBonusModel;

/** The shop bonus in the coin shop: collecting it sends SHOP_BONUS_COLLECT and starts the next wait. */
public class ShopBonusCollectTest extends ShopTestBase {

    @Test
    public void collectingTheShopBonusCreditsItAndStartsTheWait() {
        enterLobby();
        NrgsApi.Player guest = player();
        long before = guest.funMoney;
        openShop();
        ShopBonusModel bonus = coinShop().getModel3().getShopBonusModel();
        waitUntil("the bonus values loaded", () -> bonus.getWinningAmount() == 1000);

        tap(ShopBonusComponent.BUTTON_COLLECT);
        waitUntil("the next bonus waits", () -> bonus.getNextAvailableMillis() > 0);
        assertEquals(before + 1000, guest.funMoney);
        assertTrue(guest.shopBonusAt > System.currentTimeMillis());
    }
}
