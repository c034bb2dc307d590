package com.ixledor.gta.lobby;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import unnamed.LobbyNavigator;
import unnamed.UserBar;

/**
 * A player who plays completes the running challenge (data/challenges.json: 50 spins in game 110, then 20,000 won in
 * game 112): the game's rounds on its server count for it, and its last milestone's reward over the mobile-core socket
 * opens the challenges-complete popup over the game.
 */
public class ChallengesCompleteTest extends LobbyTestBase {

    private static boolean shows(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean onScreen(String text) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) if (shows(wm.getRootView(name), text)) return true;
        return false;
    }

    /** The user taps the game's reels until done. */
    private void playUntil(String what, BooleanSupplier done) {
        waitUntil(what, () -> {
            if (done.getAsBoolean()) return true;
            tapReels();
            return false;
        });
    }

    @Test
    public void playingTheChallengesGamesCompletesIt() {
        enterLobby();
        waitUntil("the running challenge", () -> lobby().getLobby().isMuted().getChallengesModel().getActiveChallenge() != null);
        // The list shows the challenge's games anew when it comes; the user taps a tile once it has settled.
        idle(2000);
        launch(GAME_ON_STATE_BRIDGE);
        playUntil("50 rounds", () -> player().roundsPlayed.getOrDefault(GAME_ON_STATE_BRIDGE, 0) == 50);
        tap(UserBar.BUTTON_CLOSE_GAME);
        gameActivityFinished();
        closeLobbyPopups();

        launch(ANOTHER_GAME);
        playUntil("the challenge complete", () -> machine().isStateActive(LobbyNavigator.StateKeys.CHALLENGES_COMPLETE));
        waitForInput();
        waitUntil("the popup's texts", () -> onScreen("Challenges complete title") && onScreen("Challenges complete line 1"));
    }
}
