package com.ixledor.gta.lobby;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** The game server refuses the start of a game: an error box tells the player and the lobby stays. */
public class LobbyGameStartRefusedTest extends LobbyTestBase {

    @Test
    public void aRefusedStartShowsAnErrorAndKeepsTheLobby() {
        enterLobby();
        server.nrgs.failNext("startGame/Fun/" + ANOTHER_GAME, 500, 1);
        waitUntil("game rows", () -> row(ANOTHER_GAME) != null);

        // Tapped: the package is fetched and the game started, which the server refuses.
        tapTile(ANOTHER_GAME);
        pressInMessageBox(StateMessageBox.BUTTON_OPT1);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        assertTrue("the start was asked for", server.nrgs.received.contains("startGame/Fun/" + ANOTHER_GAME));
        assertFalse("no game shown", machine().isStateActive(LobbyNavigator.StateKeys.GAME));
    }
}
