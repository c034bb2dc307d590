package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixledor.gta.GameActivity;
import com.ixledor.gta.app.states.StateLevelUpBonus;
import com.ixledor.gta.app.states.StateLobby;
import com.ixledor.gta.app.states.StateUpgradeAccountReminder;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.ixledor.gta.lobby.ScriptingWebViewShadow;
import com.rennonex.app.mvc.views.ViewBase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import standin.server.NrgsApi;
import unnamed.GameDownloadComponent;
import unnamed.LaunchState;
import unnamed.LobbyNavigator;
import unnamed.StateBase;
import unnamed.StateContainer;
import unnamed.StateNode;
import unnamed.StorageManager;
import unnamed.UserBar;
import unnamed.UserFunController;

/**
 * A guest reaches a reminder level in a game: back in the lobby she takes the upgrade reminder and registers; the
 * guest account itself gets the credentials.
 */
// The game page runs in the web view as the lobby's game tests run it.
@Config(shadows = ScriptingWebViewShadow.class)
public class RegisterGuestUpgradeTest extends RegisterTestBase {

    /** The tile of a game in the lobby's list, or null while the list doesn't show it. */
    private GameDownloadComponent tile(int gameId) {
        for (StateNode n : ((StateLobby) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getGamesList().getChildren()) {
            if (n instanceof StateContainer) for (Object r : ((StateContainer<?>) n).getChildren()) {
                if (r instanceof GameDownloadComponent && ((GameDownloadComponent) r).getGame().getDefaultValue() == gameId) return (GameDownloadComponent) r;
            }
        }
        return null;
    }

    @Test
    public void guestUpgradeKeepsTheAccountAndItsCoins() {
        server.mobileCore.settings.put("upgrade_account_reminder_levels", "2,5");
        // The host's part: the device's storage has free space, as the game downloader checks.
        ShadowStatFs.registerStats(StorageManager.getStorageDir(), 1 << 20, 1 << 19, 1 << 19);
        enterLobby();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();

        // The guest starts the stand-in slot 110 from its tile; the host opens the game's activity the state asks for.
        waitUntil("game rows", () -> tile(110) != null && ((ViewBase) tile(110).getFacade()).getView() != null);
        // She taps the tile's view (the list takes taps 300 ms after it came to rest), shown and taking input.
        idle(400);
        android.view.View[] shown = new android.view.View[1];
        waitUntil("the tile shown, taking input", () -> tile(110) != null && (shown[0] = ((ViewBase) tile(110).getFacade()).getView()) != null
                && shown[0].isShown() && ((ViewBase) tile(110).getFacade()).getScreen().openVideoAd());
        android.view.View view = shown[0];
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
        StateGameBase game = (StateGameBase) waitForState(LobbyNavigator.StateKeys.GAME);
        waitUntil("the game's activity asked for", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        ActivityController<GameActivity> gameActivity = Robolectric.buildActivity(GameActivity.class, intent).setup().windowFocusChanged(true);
        waitUntil("game launched", () -> game.getSlotGame() != null
                && game.getSlotGame().getGameAnalytics().getState().getLaunchState() == LaunchState.LAUNCHED);

        // The game server counts her play: level 2, told to the app over the NRGS socket.
        assertEquals(2, server.xpEarned(guest, 1000));
        LobbyNavigator lobby = ((StateLobby) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner();
        waitUntil("the reminder queued for the lobby", () -> lobby.isMuted().getAppStateModel()
                .hasMessage(unnamed.AppStateModel.MessageType.UPGRADE_ACCOUNT_REMINDER, unnamed.AppStateModel.MessageQueueType.LOBBY));

        // She leaves the game with the user bar's close button; the host resumes the lobby's activity.
        tap(UserBar.BUTTON_CLOSE_GAME);
        waitUntil("the game's activity finishes", () -> gameActivity.get().isFinishing());
        gameActivity.pause();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        gameActivity.stop().destroy();

        // Back in the lobby she collects her level-up bonus, then the lobby shows the reminder it queued.
        java.util.Set<StateBase> closed = new java.util.HashSet<>();
        waitUntil("the upgrade reminder", () -> {
            StateBase s = machine().getCurrentState();
            if (s.getStateId() == LobbyNavigator.StateKeys.UPGRADE_ACCOUNT_REMINDER) return true;
            if (!s.openVideoAd() || s.getStateId() == LobbyNavigator.StateKeys.LOBBY || closed.contains(s)) return false;
            closeOnce(closed, s, s instanceof StateLevelUpBonus ? (Integer) StateLevelUpBonus.BUTTON_CLAIM : null);
            return false;
        });
        waitForInput();
        long coins = guest.funMoney;
        tapAt(view(StateUpgradeAccountReminder.BUTTON_UPGRADE));

        enterEmail("gus@example.org");
        fillTheRest("gustav", "secret12", "Rex");

        waitUntil("the form closed, logged in again", () -> !machine().isStateActive(UserFunController.StateIds.REGISTER)
                && server.nrgs.received.indexOf("deviceTokenLogin") > server.nrgs.received.indexOf("anonymous/upgrade"));
        assertEquals("no second account", 1, server.nrgs.players.size());
        assertEquals("gustav", guest.nickname);
        assertFalse(guest.anonymous);
        assertEquals(coins, guest.funMoney);
        assertFalse(user().isGuestUser());
        assertTrue(user().getUpdatedGuestUser());
    }
}
