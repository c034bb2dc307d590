/*
 * Submits the account's nickname and e-mail on the forgot-password form opened by the shared
 * setup. It waits for the server's confirmation text in a message box, dismisses it, and checks
 * that the flow lands on login trouble.
 */
package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateForgotPassword;

import org.junit.Test;

import unnamed.LoginComponent;
import unnamed.VipMessageBoxState;

/** Forgot password: nickname and e-mail of the account get the server's reset message, then the form closes. */
public class ForgotPasswordTest extends ForgotPasswordTestBase {

    @Test
    public void resetLinkIsSentForNicknameAndEmail() {
        openForgotPassword();
        type(StateForgotPassword.INPUTFIELD_NICKNAME, "carol");
        type(StateForgotPassword.INPUTFIELD_EMAIL, "carol@example.org");
        tap(StateForgotPassword.BUTTON_SUBMIT);

        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        waitUntil("the server message", () -> shownTexts().contains("We have sent a link to reset your password to carol@example.org."));
        tap(StateMessageBox.BUTTON_OPT1);
        waitForState(LoginComponent.StateIds.LOGIN_TROUBLE);
        // The stored password is unchanged, since the request only sends a reset link.
        assertEquals("secret1", carol.password);
    }
}
