package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import unnamed.CoinShop;
import unnamed.CoinShopComponent;
import unnamed.UserBar;

/**
 * The coin shop's texts carry the server's amounts: each pack's VIP points as the server credits them on purchase (the
 * smallest pack: 100), and the shop bonus's amount (1,000); the running deal's row above the packs buys the deal.
 */
public class CoinShopAmountsTest extends ShopTestBase {

    @Test
    public void coinShopShowsTheServersAmounts() {
        BillingClient.testPays("coinss1_1", 2990000, "EUR");
        enterLobby();
        tap(UserBar.BUTTON_BUY_SMALL); // the buy button beside the stand-in's running deal
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        waitUntil("the packs' VIP points", () -> shownTexts().stream().anyMatch(t -> t.startsWith("+ 100")));
        waitUntil("the shop bonus amount", () -> shownTexts().stream().anyMatch(t -> t.equalsIgnoreCase("Shop bonus 1,000")));

        // the running deal's row lies above the packs: its buy button buys the deal's stage (60,000)
        long before = player().funMoney;
        tap(CoinShop.BUTTON_TIMED_COINPACK_BUY);
        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        assertEquals(before + 60000, player().funMoney);
    }
}
