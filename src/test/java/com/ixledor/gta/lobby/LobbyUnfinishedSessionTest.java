package com.ixledor.gta.lobby;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.rennonex.app.mvc.components.game_list.states.StateUnfinishedSession;

import org.junit.Test;

import unnamed.GameListComponent;
import unnamed.LobbyNavigator;

/** A game left with its session still open on the server: starting another game offers to resume or close it. */
public class LobbyUnfinishedSessionTest extends LobbyTestBase {

    @Test
    public void anUnfinishedSessionIsOfferedAndClosedOnTheServer() {
        enterLobby();
        launch(GAME_ON_STATE_BRIDGE);

        // The game's connection broke mid-spin: its game server keeps the session open.
        JsonObject session = new JsonObject();
        session.addProperty("id", 555);
        session.addProperty("gameId", GAME_ON_STATE_BRIDGE);
        session.addProperty("state", "Open");
        session.addProperty("startDate", java.time.Instant.now().toString());
        player().unfinishedSessions.add(session);
        gameActivity.get().onBackPressed();
        gameActivityFinished();
        // The lobby is back (a guest's first return offers the consent reminder over it: "later").
        closeLobbyPopups();

        // Another game: the start finds the open session and asks; the user closes it, and the server closes it.
        waitForInput();
        waitUntil("game rows", () -> row(ANOTHER_GAME) != null);
        tapTile(ANOTHER_GAME);
        waitForState(GameListComponent.ViewStates.UNFINISHED_SESSION);
        tap(StateUnfinishedSession.BUTTON_CLOSE_GAME);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        assertTrue("session closed on the server", player().unfinishedSessions.isEmpty());
    }
}
