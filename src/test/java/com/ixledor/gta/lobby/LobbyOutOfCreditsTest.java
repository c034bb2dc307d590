package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** A game opened with fewer coins than a bet: the out-of-credits offer opens over the game, once, with its pack, and takes the touches on it. */
public class LobbyOutOfCreditsTest extends LobbyTestBase {

    @Test
    public void tooFewCoinsForABetOpenOutOfCreditsOverTheGame() {
        enterLobby();
        // The player has fewer coins on the server than the game's first bet.
        player().funMoney = 50;
        launch(GAME_ON_STATE_BRIDGE);

        // The game starts and the app offers coins over it.
        waitUntil("out of credits", () -> machine().isStateActive(LobbyNavigator.StateKeys.OUT_OF_CREDITS));
        waitUntil("its pack shown", () -> shownTexts().containsAll(List.of("14,000", "BUY COINS")));
        // She touches the offer's card away from its buttons (right of BUY COINS): the game below plays no round.
        View card = (View) shownTextView("Out of credits title").getParent();
        int[] at = new int[2];
        card.getLocationInWindow(at);
        tapAt(card.getRootView(), at[0] + card.getWidth() * 0.75f, at[1] + card.getHeight() * 0.75f);
        idle(2000);
        assertEquals("the stand-in's balance", 50, player().funMoney);
        assertTrue("the challenge shows no round: " + shownTexts(), shownTexts().contains("0%"));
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
