/*
 * Sends a password change whose current password the server refuses. The message box appears, and
 * its first option leads back to the password screen. The stored password stays the same and both
 * input fields are emptied.
 */
package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdatePassword;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.UserFunController;
import unnamed.VipMessageBoxState;

/** A wrong current password: the server refuses, the app shows its message, empties both fields and keeps the old password. */
public class UpdatePasswordRefusedTest extends SettingsTestBase {

    @Test
    public void wrongCurrentPasswordIsRefused() {
        // The helper registers the player with a different password, so the current password typed
        // next does not match.
        NrgsApi.Player alice = openPasswordChange();
        type(StateUpdatePassword.INPUTFIELD_PASSWORD, "guessed1");
        type(StateUpdatePassword.INPUTFIELD_NEW_PW, "better22");
        tap(StateUpdatePassword.BUTTON_CHANGE);

        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        tap(StateMessageBox.BUTTON_OPT1);
        waitForState(UserFunController.StateIds.UPDATEPASSWORD);
        assertEquals("secret1", alice.password);
        assertEquals("", ((EditText) view(StateUpdatePassword.INPUTFIELD_PASSWORD)).getText().toString());
        assertEquals("", ((EditText) view(StateUpdatePassword.INPUTFIELD_NEW_PW)).getText().toString());
    }
}
