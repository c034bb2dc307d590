package com.ixledor.gta.lobby;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import unnamed.LobbyNavigator;

/**
 * The user drags the game list to the linked-jackpot group (games 112 and 115 share "golden", data/games.json) and taps
 * game 112's tile where it shows, under the group's frame overlay: the game opens.
 */
public class LobbyLinkedJackpotTileTest extends LobbyTestBase {

    @Test
    public void aTapOnALinkedJackpotTileOpensTheGame() {
        enterLobby();
        View root = tile(GAME_ON_STATE_BRIDGE).getRootView();
        float y = root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, root.getWidth() - 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(30);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, root.getWidth() - 100 - i * 110, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, root.getWidth() - 1200, y, 0));
        View tile = tile(ANOTHER_GAME);
        int[] at = new int[2], last = {-1};
        waitUntil("the list at rest with game 112 in sight", () -> {
            tile.getLocationInWindow(at);
            boolean still = at[0] == last[0];
            last[0] = at[0];
            return still && at[0] >= 0 && at[0] + tile.getWidth() <= root.getWidth();
        });
        tapAt(tile(ANOTHER_GAME)); // the list at rest and the tile taking input, as a user waits for
        waitForState(LobbyNavigator.StateKeys.GAME);
    }
}
