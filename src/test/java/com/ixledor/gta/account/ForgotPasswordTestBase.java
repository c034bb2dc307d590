package com.ixledor.gta.account;

import com.ixledor.gta.AppTestBase;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateLoginTrouble;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import standin.server.NrgsApi;
import unnamed.LoginComponent;

/** A registered user who forgot the password goes from the welcome screen through login trouble to the reset form. */
abstract class ForgotPasswordTestBase extends AppTestBase {
    /**
     * Set by openForgotPassword, so subclasses can assert against the server-side record after the
     * flow.
     */
    protected NrgsApi.Player carol;

    protected void openForgotPassword() {
        carol = new NrgsApi.Player();
        carol.nickname = "carol";
        carol.password = "secret1";
        carol.email = "carol@example.org";
        // Put in the server's player map, keyed by the player's id, before the app starts.
        server.nrgs.players.put(carol.id, carol);

        start();
        tap(StateWelcome.BUTTON_LOGIN);
        waitForState(LoginComponent.StateIds.LOGIN);
        tap(StateUserLogin.BUTTON_TROUBLE);
        waitForState(LoginComponent.StateIds.LOGIN_TROUBLE);
        tap(StateLoginTrouble.BUTTON_PASSWORD);
        waitForState(LoginComponent.StateIds.FORGOT_PASSWORD);
    }
}
