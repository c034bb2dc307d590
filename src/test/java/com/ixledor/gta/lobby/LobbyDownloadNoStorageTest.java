package com.ixledor.gta.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import unnamed.GameInfo;
import unnamed.LobbyNavigator;
import unnamed.StorageManager;

/** A game whose package does not fit in the device's free storage: the download stops with an error box. */
public class LobbyDownloadNoStorageTest extends LobbyTestBase {

    @Test
    public void aPackageThatDoesNotFitIsNotDownloaded() {
        enterLobby();
        // The device's storage is full.
        ShadowStatFs.registerStats(StorageManager.getStorageDir(), 1 << 20, 0, 0);
        waitUntil("game rows", () -> row(ANOTHER_GAME) != null);
        GameInfo game = row(ANOTHER_GAME).getGame();

        // Tapped: the downloader finds the package bigger than the free space and reports the error.
        tapTile(ANOTHER_GAME);
        pressInMessageBox(StateMessageBox.BUTTON_OPT1);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        assertFalse("nothing unpacked", new File(StorageManager.getStorageDir(), game.getName() + "/game.html").exists());
        assertEquals(GameInfo.DownloadState.NEEDS_DOWNLOAD, row(ANOTHER_GAME).getGame().getDownloadState());
        assertFalse("no game started", server.nrgs.received.contains("startGame/Fun/" + ANOTHER_GAME));
    }
}
