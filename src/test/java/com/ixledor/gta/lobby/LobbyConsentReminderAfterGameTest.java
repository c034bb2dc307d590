package com.ixledor.gta.lobby;

import android.view.View;

import com.ixledor.gta.app.states.StateConsentReminder;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** A guest's first return from a game: the consent reminder opens over the lobby, LATER closes it, the lobby takes taps. */
public class LobbyConsentReminderAfterGameTest extends LobbyTestBase {

    @Test
    public void theReminderOpensOverTheLobbyAfterTheFirstGame() {
        enterLobby();
        launch(GAME_ON_STATE_BRIDGE);
        gameActivity.get().onBackPressed();
        gameActivityFinished();

        waitForState(LobbyNavigator.StateKeys.CONSENT_REMINDER);
        View[] later = new View[1];
        waitUntil("the reminder's LATER button shown over the lobby", () -> (later[0] = activity.getWindow().getDecorView()
                .findViewWithTag(StateConsentReminder.BUTTON_CONSENT_LATER)) != null && later[0].isShown());
        tapAt(later[0]);
        waitForState(LobbyNavigator.StateKeys.LOBBY);

        // The lobby takes taps again: a tile's tap starts its game.
        tapTile(ANOTHER_GAME);
        gameScreen();
    }
}
