package com.ixledor.gta.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.LobbyNavigator;

/** A link with target OPEN and value VIP starts the app; once the user is in the lobby the VIP screen opens. */
public class LinkOpensScreenTest extends AppTestBase {

    @Test
    public void linkOpensTheVipScreenAfterLogin() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://gta.example/link?target=OPEN&value=VIP"),
                RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(StateWelcome.BUTTON_GUEST);
        waitUntil("the VIP screen", () -> machine().isStateActive(LobbyNavigator.StateKeys.VIP_ADVANTAGES));
    }
}
