package com.ixledor.gta.account;

import com.ixledor.gta.AppTestBase;
import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateLoginTrouble;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LoginComponent;
import unnamed.VipMessageBoxState;

/** The fourth wrong password opens the login trouble screen by itself, and from there the forgot-password form. */
public class ForgotPasswordAfterFailedLoginsTest extends AppTestBase {

    @Test
    public void fourthFailedLoginOpensLoginTrouble() {
        NrgsApi.Player dave = new NrgsApi.Player();
        dave.nickname = "dave";
        dave.password = "secret1";
        server.nrgs.players.put(dave.id, dave);
        // This sends the first wrong attempt, so the loop's first pass types nothing and only
        // waits for its error box.
        logIn("dave", "wrong1");
        for (int i = 1; i <= 4; i++) {
            if (i > 1) {
                type(StateUserLogin.INPUTFIELD_PASSWORD, "wrong" + i);
                tap(StateUserLogin.BUTTON_LOGIN);
            }
            waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
            tap(StateMessageBox.BUTTON_OPT1);
            // Passes 1 to 3 return to the login form once the box is dismissed; only pass 4
            // expects login trouble, e.g. i = 4 picks LOGIN_TROUBLE.
            waitForState(i < 4 ? LoginComponent.StateIds.LOGIN : LoginComponent.StateIds.LOGIN_TROUBLE);
        }
        tap(StateLoginTrouble.BUTTON_PASSWORD);
        waitForState(LoginComponent.StateIds.FORGOT_PASSWORD);
    }
}
