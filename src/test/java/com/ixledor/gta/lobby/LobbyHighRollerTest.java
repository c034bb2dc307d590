package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixledor.gta.app.states.StateHighrollerBalanceWarning;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/**
 * A high-roller game with less than the high-roller minimum balance: each tap on its tile (the list dragged to it) warns,
 * and the warning's buy button opens the shop.
 */
public class LobbyHighRollerTest extends LobbyTestBase {

    @Test
    public void aHighRollerGameBelowTheMinimumBalanceWarnsAndOffersTheShop() {
        enterLobby();
        View tile = tile(HIGH_ROLLER_GAME), root = tile.getRootView();
        int[] at = new int[2], last = {-1};
        tile.getLocationInWindow(at);
        // The user drags the list until the tile is in sight, at rest.
        for (int swipes = 0; swipes < 5 && !(at[0] >= 0 && at[0] + tile.getWidth() <= root.getWidth()); swipes++) {
            float y = root.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, root.getWidth() - 100, y, 0));
            for (int i = 1; i <= 10; i++) {
                idle(30);
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, root.getWidth() - 100 - i * 110, y, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, root.getWidth() - 1200, y, 0));
            waitUntil("the list at rest", () -> {
                tile.getLocationInWindow(at);
                boolean still = at[0] == last[0];
                last[0] = at[0];
                return still;
            });
        }
        tile(HIGH_ROLLER_GAME).getLocationInWindow(at);
        float x = at[0] + tile.getWidth() / 2f, y = at[1] + tile.getHeight() / 2f;

        // Tapped where it shows: the start finds the balance below the high-roller minimum.
        tapAt(root, x, y);
        waitForState(LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING);
        // Closed, and the tile tapped again where it still shows: the warning again, no game.
        tapAt(view(StatePopupBase.BUTTON_CLOSE));
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        idle(2000);
        tile(HIGH_ROLLER_GAME).getLocationInWindow(at);
        assertEquals("the list stays where she dragged it", x, at[0] + tile.getWidth() / 2f, 0);
        tapAt(root, x, y);
        waitForState(LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING);
        assertFalse(machine().isStateActive(LobbyNavigator.StateKeys.GAME));
        tap(StateHighrollerBalanceWarning.BUTTON_BUY);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
