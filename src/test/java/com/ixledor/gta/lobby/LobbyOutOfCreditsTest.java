package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** Playing a game down to no coins: the out-of-credits offer opens over the game, once, with its pack. */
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
        // She taps on where the reels are again; the offer loads its pack (the store tells no price) and shows it alone.
        View screen = gameActivity.get().getWindow().getDecorView();
        tapAt(screen, screen.getWidth() / 2f, screen.getHeight() / 2f);
        waitForInput();
        idle(2000);
        waitUntil("its pack shown", () -> shownTexts().containsAll(List.of("14,000", "BUY COINS")));
        List<String> texts = shownTexts();
        assertEquals("one offer, nothing over it: " + texts, LobbyNavigator.StateKeys.OUT_OF_CREDITS, machine().getCurrentState().getStateId());
        assertEquals("one offer: " + texts, 1, Collections.frequency(texts, "Out of credits title"));
        assertFalse("no error: " + texts, texts.contains("Something went wrong. Please try again."));
        assertFalse("no null: " + texts, texts.contains("null"));
    }
}
