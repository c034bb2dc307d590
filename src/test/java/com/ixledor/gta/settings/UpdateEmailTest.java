package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdateEmail;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.UpdateProfileComponent;
import unnamed.UserFunController;

/** Settings, profile tab: the user changes the e-mail address; the server keeps the new one, the profile shows it. */
public class UpdateEmailTest extends SettingsTestBase {

    @Test
    public void changedEmailIsStored() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();

        tap(UpdateProfileComponent.BUTTON_UPDATE_EMAIL);
        waitForState(UserFunController.StateIds.UPDATEEMAIL);
        type(StateUpdateEmail.INPUTFIELD_EMAIL, "alice.new@example.org");
        tap(StateUpdateEmail.BUTTON_UPDATE);

        // Once the settings state returns, the update screen has closed, and the server and the
        // session are expected to hold the new address.
        waitForState(LobbyNavigator.StateKeys.SETTINGS);
        assertEquals("alice.new@example.org", alice.email);
        assertEquals("alice.new@example.org", user().getEmail());
    }
}
