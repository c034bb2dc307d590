package com.ixledor.gta.bonus;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;

import unnamed.AppCommand;
import unnamed.AppStateModel;
import unnamed.LobbyNavigator;

/**
 * A challenge completed while its reward could not show (in a game being left) is queued for the lobby: back there,
 * the challenges-complete popup shows its texts, and closes to the lobby.
 */
public class ChallengesCompleteTest extends BonusTestBase {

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

    @Test
    public void queuedCompletionShowsOverTheLobby() {
        server.mobileCore.settings.put("challenges_supported", "on");
        enterLobby();
        lobby().isMuted().getAppStateModel().postMessageTo(AppStateModel.MessageType.CHALLENGE_COMPLETE, AppStateModel.MessageQueueType.LOBBY);
        machine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));

        waitForState(LobbyNavigator.StateKeys.CHALLENGES_COMPLETE);
        waitForInput();
        waitUntil("the popup's texts", () -> onScreen("Challenges complete title") && onScreen("Challenges complete line 1"));
        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);
    }
}
