package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.server.NrgsApi;
import unnamed.ShopBonusComponent;
import unnamed.ShopBonusModel;

/**
 * The shop bonus in the coin shop's bottom bar: its COLLECT button is drawn whole on the screen; collecting it sends
 * SHOP_BONUS_COLLECT and starts the next wait, whose countdown shows inside the panel.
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

        // the countdown to the next bonus is drawn inside the panel: its line in sight whole, its text on the screen
        TextView countdown = (TextView) activity.getWindow().getDecorView().findViewWithTag(ShopBonusComponent.LABEL_TIME_LEFT);
        waitUntil("the countdown shown", () -> countdown.isShown() && countdown.length() > 0);
        Rect line = new Rect();
        countdown.getLineBounds(0, line);
        int[] at = new int[2];
        countdown.getLocationInWindow(at);
        line.offset(at[0], at[1]);
        assertTrue("the countdown's line in sight " + line, countdown.getGlobalVisibleRect(shown) && shown.contains(line));
        assertTrue("the countdown's text drawn", drawnPixels(countdown, line) > 50);
    }

    /** The screen's pixels in this rect that the view changes: the screen drawn with it against the screen drawn without it. */
    private static int drawnPixels(View v, Rect r) {
        Bitmap with = screen();
        v.setVisibility(View.INVISIBLE);
        Bitmap without = screen();
        v.setVisibility(View.VISIBLE);
        int n = 0;
        for (int y = r.top; y < r.bottom; y++) for (int x = r.left; x < r.right; x++) if (with.getPixel(x, y) != without.getPixel(x, y)) n++;
        return n;
    }
}
