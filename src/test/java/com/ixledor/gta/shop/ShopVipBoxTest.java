package com.ixledor.gta.shop;

import android.widget.TextView;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/**
 * The shop's VIP box (beside the stamp card, which lies in the middle of the bottom bar): a touch on its level or on
 * its points to the next level opens the VIP advantages.
 */
public class ShopVipBoxTest extends ShopTestBase {

    @Test
    public void eachVipLabelOpensTheAdvantages() {
        enterLobby();
        openShop();
        for (String label : new String[] {"VIP: BRONZE", "1,000 VIP points to SILVER"}) {
            waitForInput();
            tapAt(shownText(label));
            waitForState(LobbyNavigator.StateKeys.VIP_ADVANTAGES);
            waitUntil("the advantages shown", () -> shownTexts().contains("VIP ADVANTAGES TITLE"));
            activity.onBackPressed();
            waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        }
    }

    private TextView shownText(String text) {
        TextView[] found = new TextView[1];
        waitUntil(text + " shown", () -> {
            for (TextView t : shownTextViews()) if (text.contentEquals(t.getText())) found[0] = t;
            return found[0] != null;
        });
        return found[0];
    }
}
