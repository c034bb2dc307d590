package com.ixledor.gta.lobby;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** Playing a game down to no coins: the out-of-credits offer opens over the game. */
public class LobbyOutOfCreditsTest extends LobbyTestBase {

    @Test
    public void spendingTheLastCoinsInAGameOpensOutOfCredits() {
        enterLobby();
        // The player has few coins left on the server.
        player().funMoney = 100;
        launch(GAME_ON_STATE_BRIDGE);

        // The player spins them away: back at READY with less than a bet left, the app offers coins.
        int[] frames = {0};
        waitUntil("out of credits", () -> {
            if (machine().isStateActive(LobbyNavigator.StateKeys.OUT_OF_CREDITS)) return true;
            if (frames[0]++ % 10 == 0) tapReels();
            return false;
        });
    }
}
