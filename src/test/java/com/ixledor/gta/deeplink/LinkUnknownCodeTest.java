package com.ixledor.gta.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.VipMessageBoxState;

/** A bonus-code link with a code the server does not know: after login the user is told so, and nothing is paid. */
public class LinkUnknownCodeTest extends AppTestBase {

    @Test
    public void unknownCodeIsRefusedWithAMessage() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://gta.example/bonus?code=NOSUCHCODE"),
                RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(StateWelcome.BUTTON_GUEST);
        waitUntil("the code is sent", () -> server.nrgs.received.contains("crmBonuses/NOSUCHCODE"));
        waitUntil("the error message", () -> machine().isStateActive(VipMessageBoxState.StateIds.MESSAGE_BOX));
        assertEquals(50_000, server.nrgs.players.values().iterator().next().funMoney);
    }
}
