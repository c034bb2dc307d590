package com.ixledor.gta.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A bonus-code link starts the app; once the guest is logged in the code is redeemed and its coins credited. */
public class LinkRedeemsCodeTest extends AppTestBase {

    @Test
    public void codeLinkIsRedeemedAfterLogin() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://gta.example/bonus?code=SPRING"),
                RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(StateWelcome.BUTTON_GUEST);
        waitUntil("the code is redeemed", () -> !server.nrgs.players.isEmpty()
                && server.nrgs.players.values().iterator().next().funMoney == 50_000 + 5_000);
    }
}
