/*
 * Registers a player who holds a nickname and turns on the register button through remote config,
 * then enters that nickname on the register form. The server's suggestions come up in a value
 * picker, and picking the first one fills the field and passes the availability check on Next.
 */
package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.PasswordRegisterComponent;
import unnamed.RemoteConfigClient;
import unnamed.UserFunController;
import unnamed.UsernameRegisterComponent;

/** A taken nickname offers the server's free ones; the picked one fills the field and passes the check on Next. */
public class RegisterNicknameTakenTest extends RegisterTestBase {

    @Test
    public void takenNicknameOffersFreeOnes() {
        NrgsApi.Player bob = new NrgsApi.Player();
        bob.nickname = "bobby";
        bob.password = "secret1";
        server.nrgs.players.put(bob.id, bob);
        // Puts the app in the group that shows the register button; set before start().
        RemoteConfigClient.getInstance().remoteValues.put("show_register_button", true);
        start();
        tap(StateWelcome.BUTTON_REGISTER);
        enterEmail("rob@example.org");
        type(UsernameRegisterComponent.INPUTFIELD_USERNAME, "bobby");
        tap(UsernameRegisterComponent.BUTTON_NEXT);

        waitForState(LobbyNavigator.StateKeys.VALUE_PICKER);
        waitForInput();
        tapPickerRow(0); // the first free nickname
        waitForState(UserFunController.StateIds.REGISTER);
        waitUntil("the picked nickname", () -> "bobby1".equals(((EditText) view(UsernameRegisterComponent.INPUTFIELD_USERNAME)).getText().toString()));
        tap(UsernameRegisterComponent.BUTTON_NEXT);

        type(PasswordRegisterComponent.INPUTFIELD_PASSWORD, "secret12");
        // The server was asked about the picked nickname, and only the existing player is stored,
        // because the form is never submitted.
        assertTrue(server.nrgs.received.contains("nicknameavailable/bobby1"));
        assertEquals(1, server.nrgs.players.size());
    }
}
