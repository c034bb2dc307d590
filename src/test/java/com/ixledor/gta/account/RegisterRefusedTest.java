package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import unnamed.RegisterEmailView;
import unnamed.RemoteConfigClient;
import unnamed.UserFunController;
import unnamed.VipMessageBoxState;

/** The server refuses the registration: the error shows, then the form starts again at its first page; no account is made. */
public class RegisterRefusedTest extends RegisterTestBase {

    @Test
    public void refusedRegistrationReturnsToTheFirstPage() {
        RemoteConfigClient.getInstance().remoteValues.put("show_register_button", true);
        server.nrgs.failNext("registerMobile", 400, 1);
        start();
        tap(StateWelcome.BUTTON_REGISTER);
        enterEmail("bob@example.org");
        fillTheRest("bobby", "secret12", "Berlin");

        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        tap(StateMessageBox.BUTTON_OPT1);
        waitForState(UserFunController.StateIds.REGISTER);
        view(RegisterEmailView.INPUTFIELD_EMAIL); // the e-mail page again
        assertEquals(0, server.nrgs.players.size());
        assertTrue(!server.nrgs.received.contains("deviceTokenLogin"));
    }
}
