package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdatePassword;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.UserModel;

/** Settings, profile tab: the user changes the password; the server takes the new one and the app logs in with it. */
public class UpdatePasswordTest extends SettingsTestBase {

    @Test
    public void changedPasswordIsTheOneThatWorks() {
        NrgsApi.Player alice = openPasswordChange();
        type(StateUpdatePassword.INPUTFIELD_PASSWORD, "secret1");
        type(StateUpdatePassword.INPUTFIELD_NEW_PW, "better22");
        int calls = server.nrgs.received.size();
        tapAt(view(StateUpdatePassword.BUTTON_CHANGE));

        waitForState(LobbyNavigator.StateKeys.SETTINGS);
        assertEquals("better22", alice.password);
        // the app logged in again with the new password and keeps it for its next start
        java.util.List<String> after;
        synchronized (server.nrgs.received) { after = new java.util.ArrayList<>(server.nrgs.received.subList(calls, server.nrgs.received.size())); }
        assertTrue(after.contains("login"));
        assertEquals("better22", user().get(UserModel.PASSWORD));
    }
}
