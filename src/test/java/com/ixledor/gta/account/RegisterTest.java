package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import standin.server.AccountApi;
import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.RemoteConfigClient;

/** A new user registers in five pages from the welcome screen and is logged in to the lobby. */
public class RegisterTest extends RegisterTestBase {

    @Test
    public void registerInFivePagesLogsInToTheLobby() {
        // the A/B test group that shows the register button on the welcome screen
        RemoteConfigClient.getInstance().remoteValues.put("show_register_button", true);
        start();
        tapAt(view(StateWelcome.BUTTON_REGISTER));
        enterEmail("bob@example.org");
        fillTheRest("bobby", "secret12", "Berlin");

        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        assertEquals(1, server.nrgs.players.size());
        NrgsApi.Player bob = server.nrgs.players.values().iterator().next();
        assertEquals("bobby", bob.nickname);
        assertEquals("secret12", bob.password);
        assertEquals("bob@example.org", bob.email);
        assertFalse(bob.anonymous);
        assertEquals("Berlin", AccountApi.extra.get(bob).get("securityAnswer").getAsString());
        assertTrue("logged in with the new account", server.nrgs.received.indexOf("deviceTokenLogin") > server.nrgs.received.indexOf("registerMobile"));
        waitUntil("the user state is loaded", () -> bob.id.equals(String.valueOf(user().getUserId())));
        assertFalse(user().isGuestUser());
    }
}
