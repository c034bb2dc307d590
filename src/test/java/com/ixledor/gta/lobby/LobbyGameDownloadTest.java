package com.ixledor.gta.lobby;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.Test;

import java.io.File;

import unnamed.LobbyNavigator;
import unnamed.StorageManager;

/** A game whose package is over 1 MiB: the size is confirmed first (or the download cancelled); a long press deletes it. */
public class LobbyGameDownloadTest extends LobbyTestBase {

    @Test
    public void aBigPackageAsksFirstAndALongPressDeletesIt() {
        enterLobby();
        waitUntil("game rows", () -> row(GAME_WITH_BIG_PACKAGE) != null);
        File sounds = new File(StorageManager.getStorageDir(), row(GAME_WITH_BIG_PACKAGE).getGame().getName() + "/sounds_mp3/reels.mp3");

        // The first tap asks to download 1.5 MB; the user closes the box: nothing is fetched.
        tapTile(GAME_WITH_BIG_PACKAGE);
        pressInMessageBox(StatePopupBase.BUTTON_CLOSE);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        idle(500);
        assertFalse("nothing downloaded", sounds.exists());

        // Tapped again and confirmed: the package is fetched and unpacked, and the game starts by itself.
        tapTile(GAME_WITH_BIG_PACKAGE);
        pressInMessageBox(StateMessageBox.BUTTON_OPT1);
        gameScreen();
        assertTrue("package unpacked", sounds.isFile());
        // Back in the game's activity leaves the game.
        waitForInput();
        gameActivity.get().onBackPressed();
        gameActivityFinished();
        // The lobby is back (a guest's first return offers the consent reminder over it: "later").
        closeLobbyPopups();

        // A long press on the tile offers to delete the content; the user deletes it.
        longPressTile(GAME_WITH_BIG_PACKAGE);
        pressInMessageBox(StateMessageBox.BUTTON_OPT1);
        waitUntil("content deleted", () -> !sounds.exists());
    }
}
