package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.UserModel;

/** The welcome screen of a first start: play as guest. */
public class WelcomeTest extends AppTestBase {

    @Test
    public void playAsGuestMakesAGuestAccountAndOpensTheLobby() {
        startAsGuest();
        assertEquals(1, server.nrgs.players.size());
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        assertTrue(guest.anonymous);
        assertTrue("terms and privacy accepted", guest.consents.containsValue(true));
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        assertTrue(user.isGuestUser());
        assertEquals(guest.id, String.valueOf(user.getUserId()));
    }
}
