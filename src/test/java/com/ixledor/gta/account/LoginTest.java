package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixledor.gta.AppTestBase;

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
        server.nrgs.players.put(alice.id, alice);

        logIn("alice", "secret1");

        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        waitUntil("the user state is loaded", () -> alice.id.equals(String.valueOf(user.getUserId())));
        assertEquals("alice", user.getNickname());
        assertFalse(user.isGuestUser());
    }
}
