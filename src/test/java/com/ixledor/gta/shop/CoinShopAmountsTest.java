package com.ixledor.gta.shop;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.UserBar;

/**
 * The coin shop's texts carry the server's amounts: each pack's VIP points as the server credits them on purchase (the
 * smallest pack: 100), and the shop bonus's amount (1,000).
 */
public class CoinShopAmountsTest extends ShopTestBase {

    @Test
    public void coinShopShowsTheServersAmounts() {
        enterLobby();
        tap(UserBar.BUTTON_BUY_SMALL); // the buy button beside the stand-in's running deal
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        waitUntil("the packs' VIP points", () -> shownTexts().stream().anyMatch(t -> t.startsWith("+ 100")));
        waitUntil("the shop bonus amount", () -> shownTexts().stream().anyMatch(t -> t.equalsIgnoreCase("Shop bonus 1,000")));
    }
}
