package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameDownloadComponent;
import unnamed.GameInfo;
import unnamed.LobbyNavigator;

/** Launching an HTML5 game from the lobby's list. */
public class LobbyGameLaunchTest extends LobbyTestBase {

    @Test
    public void tappingAGameDownloadsItsPackageAndStartsIt() {
        startAsGuest();
        waitUntil("game rows", () -> !rows().isEmpty());
        GameDownloadComponent row = rows().get(0);
        GameInfo game = row.getGame();

        // The first tap: the package is fetched from the asset host, unpacked, and the game starts by itself.
        row.onValueChanged(GameDownloadComponent.BUTTON_DOWNLOAD);
        waitForState(LobbyNavigator.StateKeys.GAME);
        assertTrue("package unpacked", new java.io.File(unnamed.StorageManager.getStorageDir(), game.getName() + "/game.html").isFile());
        assertTrue("game started on the server", server.nrgs.received.contains("startGame/FUN/" + game.getDefaultValue()));
        assertEquals(game.getDefaultValue(), player().lastPlayed.get(0).get("gameId").getAsInt());
    }

}
