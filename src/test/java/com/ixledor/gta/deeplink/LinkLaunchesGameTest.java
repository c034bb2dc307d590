package com.ixledor.gta.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.StorageManager;

/** An install-attribution link "game:110" starts the app; once the user is in the lobby game 110 is fetched and started. */
public class LinkLaunchesGameTest extends AppTestBase {

    @Test
    public void gameLinkStartsTheGameAfterLogin() {
        // The device's free storage (the host's part: Robolectric reports none).
        ShadowStatFs.registerStats(StorageManager.getStorageDir(), 100_000, 25_000, 25_000);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("game:110"), RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(StateWelcome.BUTTON_GUEST);
        // The lobby fetches the game's package and starts it as a tap on its tile does (GameStarter asks for its free-spin packages).
        waitUntil("game 110 starting", () -> server.nrgs.received.contains("player/games/110/packages"));
    }
}
