package com.ixledor.gta.lobby;

import android.view.View;

import org.junit.Test;

import com.ixledor.gta.app.views.GameIconControl;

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
        drag(root, root.getWidth() - 100, root.getHeight() / 2f, root.getWidth() - 1200, root.getHeight() / 2f);
        View tile = tile(ANOTHER_GAME);
        int[] at = new int[2], last = {-1};
        waitUntil("the list at rest with game 112 in sight", () -> {
            tile.getLocationInWindow(at);
            boolean still = at[0] == last[0];
            last[0] = at[0];
            return still && at[0] >= 0 && at[0] + tile.getWidth() <= root.getWidth();
        });
        // The user's finger, on the screen where the tile shows, once the list is at rest and the tile takes input (the
        // list drops taps for 300 ms after any scroll in its window comes to rest, as a banner's slide does).
        GameIconControl t = tile(ANOTHER_GAME);
        t.getLocationInWindow(at);
        tapAt(root, at[0] + t.getWidth() / 2f, at[1] + t.getHeight() / 2f);
        waitForState(LobbyNavigator.StateKeys.GAME);
    }
}
