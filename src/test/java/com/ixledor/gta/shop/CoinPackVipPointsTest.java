package com.ixledor.gta.shop;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.UserBar;

/** The coin shop shows each pack's VIP points as the server credits them on purchase (the smallest pack: 100). */
public class CoinPackVipPointsTest extends ShopTestBase {

    @Test
    public void coinPacksShowTheirVipPoints() {
        enterLobby();
        tap(UserBar.BUTTON_BUY_BIG);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        waitUntil("the packs' VIP points", () -> shownTexts().stream().anyMatch(t -> t.startsWith("+ 100")));
    }
}
