package com.ixledor.gta.lobby;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** Playing a game down to no coins: the out-of-credits offer opens over the game. */
public class LobbyOutOfCreditsTest extends LobbyTestBase {

    @Test
    public void spendingTheLastCoinsInAGameOpensOutOfCredits() {
        enterLobby();
        // The player has one bet's worth of coins left on the server.
        player().funMoney = 100;
        launch(GAME_ON_STATE_BRIDGE);

        // One losing spin: the game reports a balance of 0, and back at READY the app offers coins.
        tapReels();
        waitForState(LobbyNavigator.StateKeys.OUT_OF_CREDITS);
    }
}
