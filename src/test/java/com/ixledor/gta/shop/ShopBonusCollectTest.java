package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.server.NrgsApi;
import unnamed.ShopBonusComponent;
import unnamed.ShopBonusModel;

/**
 * The shop bonus in the coin shop's bottom bar: its COLLECT button is drawn whole on the screen; collecting it sends
 * SHOP_BONUS_COLLECT and starts the next wait.
 */
// The button's text is looked for in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopBonusCollectTest extends ShopTestBase {

    @Test
    public void collectingTheShopBonusCreditsItAndStartsTheWait() {
        enterLobby();
        NrgsApi.Player guest = player();
        long before = guest.funMoney;
        openShop();
        ShopBonusModel bonus = coinShop().getModel3().getShopBonusModel();
        waitUntil("the bonus values loaded", () -> bonus.getWinningAmount() == 1000);

        // the bar lies inside the shop's page: the button is all in sight in the window, its text shown
        waitForInput();
        TextView collect = (TextView) view(ShopBonusComponent.BUTTON_COLLECT);
        Rect shown = new Rect();
        assertTrue("COLLECT in sight", collect.getGlobalVisibleRect(shown));
        assertEquals("COLLECT drawn whole", collect.getWidth() + "x" + collect.getHeight(), shown.width() + "x" + shown.height());
        assertTrue("COLLECT's text shows", shownTextPixels(collect) > 50);
        tap(ShopBonusComponent.BUTTON_COLLECT);
        waitUntil("the next bonus waits", () -> bonus.getNextAvailableMillis() > 0);
        assertEquals(before + 1000, guest.funMoney);
        assertTrue(guest.shopBonusAt > System.currentTimeMillis());
    }
}
