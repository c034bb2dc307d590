package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.game.StateGameBase;

import org.junit.Test;

import unnamed.GameInfo;
import unnamed.LaunchState;
import unnamed.LobbyNavigator;
import unnamed.UserBar;

/** Launching an HTML5 game from the lobby's list, playing it and leaving it with the user bar's close button. */
public class LobbyGameLaunchTest extends LobbyTestBase {

    @Test
    public void tappingAGameDownloadsItsPackageStartsItAndCloseLeavesIt() {
        enterLobby();
        waitUntil("game rows", () -> row(GAME_ON_STATE_BRIDGE) != null);
        GameInfo game = row(GAME_ON_STATE_BRIDGE).getGame();
        // The game starts with the player's balance on the server.
        long balance = player().funMoney;

        // The first tap: the package is fetched from the asset host, unpacked, and the game starts by itself.
        tapTile(GAME_ON_STATE_BRIDGE);
        StateGameBase state = gameScreen();
        assertTrue("package unpacked", new java.io.File(unnamed.StorageManager.getStorageDir(), game.getName() + "/game.html").isFile());
        assertTrue("game started on the server", server.nrgs.received.contains("startGame/Fun/" + game.getDefaultValue()));
        assertEquals(game.getDefaultValue(), player().lastPlayed.get(0).get("gameId").getAsInt());

        // The game page loads in the web view, its script starts the game and reports its GUI through the bridge.
        waitUntil("game launched", () -> state.getSlotGame() != null
                && state.getSlotGame().getGameAnalytics().getState().getLaunchState() == LaunchState.LAUNCHED);
        // The user taps the reels: the game plays the round with its bet (the profile's default bet the app set) on
        // its server, and the server's balance it reports reaches the user bar's profile.
        tapReels();
        waitUntil("the server's balance from the game", () -> player().funMoney < balance && profile().getFunMoney() == player().funMoney);

        // The user bar's close button: the app asks the game to leave (LEAVE_GAME), the game reports CLOSED, its
        // activity finishes and the lobby is back.
        tap(UserBar.BUTTON_CLOSE_GAME);
        gameActivityFinished();
        // (Back from the first game of the first start, the lobby may offer the consent reminder over itself.)
        waitUntil("back in the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY)
                && !machine().isStateActive(LobbyNavigator.StateKeys.GAME));
    }
}
