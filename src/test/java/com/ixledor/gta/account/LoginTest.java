package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixledor.gta.AppTestBase;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.UserModel;

/** A registered user logs in again from the welcome screen with nickname and password. */
public class LoginTest extends AppTestBase {

    @Test
    public void registeredUserLogsInWithNicknameAndPassword() {
        NrgsApi.Player alice = new NrgsApi.Player();
        alice.nickname = "alice";
        alice.password = "secret1";
        alice.funMoney = 5000;
        server.nrgs.players.put(alice.id, alice);

        start();
        tap(StateWelcome.BUTTON_LOGIN);
        waitForState(LoginComponent.StateIds.LOGIN);
        type(StateUserLogin.INPUTFIELD_NICKNAME, "alice");
        type(StateUserLogin.INPUTFIELD_PASSWORD, "secret1");
        tap(StateUserLogin.BUTTON_LOGIN);
        try { waitForState(LobbyNavigator.StateKeys.LOBBY); } finally { System.out.println("BODY " + server.nrgs.calls.get(server.nrgs.calls.size() - 1).body); System.out.println("MSG " + ((com.rennonex.app.mvc.components.message_box.states.StateMessageBox) machine().getCurrentState()).getView().getInputs().getText(com.rennonex.app.mvc.components.message_box.states.StateMessageBox.LABEL_MESSAGE)); }

        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        assertEquals("alice", user.getNickname());
        assertFalse(user.isGuestUser());
        assertEquals(alice.id, String.valueOf(user.getUserId()));
    }
}
