package com.ixledor.gta.cheats;

import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

/** "Logout/Reset" logs the user out at the server and resets the app to the welcome screen. */
public class CheatLogoutTest extends CheatsTestBase {

    @Test
    public void logoutResetsTheUser() throws Exception {
        start();
        switchCheatsOn();
        openCheats();
        server.nrgs.received.clear();

        tapInRow(cheatsId("BUTTON_LOGOUT"));

        waitUntil("welcome screen again", () -> machine().getCurrentState() instanceof StateWelcome);
        assertTrue(server.nrgs.received.toString(), server.nrgs.received.contains("logout"));
    }
}
