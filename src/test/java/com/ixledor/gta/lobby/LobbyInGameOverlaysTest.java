package com.ixledor.gta.lobby;

import com.ixledor.gta.app.states.game.StateGTAGame;

import org.junit.Test;

/** In-game overlays: a win of several bets that the game reports shows the big-win animation over the game. */
public class LobbyInGameOverlaysTest extends LobbyTestBase {

    @Test
    public void aBigWinShowsTheWinAnimationOverTheGame() {
        enterLobby();
        launch(GAME_ON_STATE_BRIDGE);
        // The stand-in slot pays five bets on every third spin (at big-win factor 1, mega-win factor 2: a mega win).
        tapReels();
        tapReels();
        tapReels();
        waitUntil("win animation overlay shown", () -> shownWithTag(StateGTAGame.ANIM_GAME_OVERLAY) != null);
    }
}
