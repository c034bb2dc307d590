package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.game.StateGameBase;

import org.junit.Test;

import unnamed.GameDownloadComponent;
import unnamed.GameInfo;
import unnamed.LaunchState;
import unnamed.LobbyNavigator;

/** Launching an HTML5 game from the lobby's list, playing it and leaving it with back. */
public class LobbyGameLaunchTest extends LobbyTestBase {

    @Test
    public void tappingAGameDownloadsItsPackageStartsItAndBackLeavesIt() {
        enterLobby();
        waitUntil("game rows", () -> row(GAME_ON_STATE_BRIDGE) != null);
        GameDownloadComponent row = row(GAME_ON_STATE_BRIDGE);
        GameInfo game = row.getGame();
        // The game starts with the player's balance on the server.
        long balance = player().funMoney;

        // The first tap: the package is fetched from the asset host, unpacked, and the game starts by itself.
        row.onValueChanged(GameDownloadComponent.BUTTON_DOWNLOAD);
        StateGameBase state = (StateGameBase) waitForState(LobbyNavigator.StateKeys.GAME);
        assertTrue("package unpacked", new java.io.File(unnamed.StorageManager.getStorageDir(), game.getName() + "/game.html").isFile());
        assertTrue("game started on the server", server.nrgs.received.contains("startGame/Fun/" + game.getDefaultValue()));
        assertEquals(game.getDefaultValue(), player().lastPlayed.get(0).get("gameId").getAsInt());

        // The game page loads in the web view, its script starts the game and reports its GUI through the bridge.
        waitUntil("game launched", () -> state.getSlotGame() != null
                && state.getSlotGame().getGameAnalytics().getState().getLaunchState() == LaunchState.LAUNCHED);
        // The user taps the reels: the balance the game reports reaches the user bar's profile.
        tapReels();
        waitUntil("balance from the game", () -> profile().getFunMoney() == balance - 100);

        // Back: the app asks the game to leave (LEAVE_GAME), the game reports CLOSED and the lobby is back.
        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);
    }
}
