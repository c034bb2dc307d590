package com.ixledor.gta.cheats;

import static org.junit.Assert.assertNotEquals;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.UserModel;

/** "Logout/Reset" drops the guest: the user is reset and the app goes through the user switch again. */
public class CheatLogoutTest extends CheatsTestBase {

    @Test
    public void logoutResetsTheUser() throws Exception {
        start();
        switchCheatsOn();
        tap(StateWelcome.BUTTON_GUEST);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        String guestId = user.getUserId();

        openCheats();
        tap(cheatsId("BUTTON_LOGOUT"));

        waitUntil("user reset", () -> !guestId.equals(user.getUserId()));
        System.out.println("DBG after logout: user " + user.getUserId() + " state " + machine().getCurrentState() + " calls " + server.nrgs.received);
        assertNotEquals(LobbyNavigator.StateKeys.CHEATS, machine().getCurrentState().getStateId());
    }
}
