/*
 * Starts the app, opens the cheats screen by navigation (the lobby is not active yet), taps Game
 * Search and waits for the game search state.
 */
package com.ixledor.gta.cheats;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** "Game Search" opens the game search screen. */
public class CheatGameSearchTest extends CheatsTestBase {

    @Test
    public void gameSearchButtonOpensTheSearch() throws Exception {
        start();
        switchCheatsOn();
        openCheats();

        tapInRow(cheatsId("BUTTON_GAME_SEARCH"));

        waitForState(LobbyNavigator.StateKeys.GAME_SEARCH);
    }
}
