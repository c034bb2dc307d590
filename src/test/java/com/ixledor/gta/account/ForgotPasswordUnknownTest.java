package com.ixledor.gta.account;

import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateForgotPassword;

import org.junit.Test;

import unnamed.LoginComponent;
import unnamed.VipMessageBoxState;

/** An e-mail that is not the account's: the server's refusal shows as an error and the form stays open to try again. */
public class ForgotPasswordUnknownTest extends ForgotPasswordTestBase {

    @Test
    public void wrongEmailShowsTheServerErrorAndKeepsTheForm() {
        openForgotPassword();
        type(StateForgotPassword.INPUTFIELD_NICKNAME, "carol");
        type(StateForgotPassword.INPUTFIELD_EMAIL, "someone@example.org");
        tap(StateForgotPassword.BUTTON_SUBMIT);

        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        waitUntil("the server's error", () -> shownTexts().contains("no account with this nickname and e-mail"));
        tap(StateMessageBox.BUTTON_OPT1);
        waitForState(LoginComponent.StateIds.FORGOT_PASSWORD);
        assertTrue(server.nrgs.received.contains("forgotPassword"));
    }
}
