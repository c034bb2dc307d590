package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.server.AccountApi;
import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.RegisterEmailView;
import unnamed.RemoteConfigClient;
import unnamed.UserFunController;

/** A new user registers in five pages from the welcome screen and is logged in to the lobby. */
public class RegisterTest extends RegisterTestBase {

    @Test
    public void registerInFivePagesLogsInToTheLobby() {
        // the A/B test group that shows the register button on the welcome screen
        RemoteConfigClient.getInstance().remoteValues.put("show_register_button", true);
        start();
        tapAt(view(StateWelcome.BUTTON_REGISTER));
        // The e-mail page as drawn: its label below the title, not 0 px; NEXT ends where the label's row ends.
        waitForState(UserFunController.StateIds.REGISTER);
        waitForInput();
        // These stay null if no shown view has the text, and the layout checks below then fail
        // with an exception.
        TextView title = null, label = null;
        for (TextView v : shownTextViews()) {
            if (v.getText().toString().equals("Register mail full title")) title = v;
            if (v.getText().toString().equals("Register email short")) label = v;
        }
        View next = view(RegisterEmailView.BUTTON_NEXT);
        // getLocationInWindow fills index 0 with the view's x and index 1 with its y.
        int[] t = new int[2], l = new int[2], n = new int[2];
        title.getLocationInWindow(t);
        label.getLocationInWindow(l);
        next.getLocationInWindow(n);
        // The label's top must sit at or below the title's bottom; e.g. a title at y 100 that is
        // 40 px high needs the label at y 140 or more.
        assertTrue("the label below the title", label.getHeight() > 0 && l[1] >= t[1] + title.getHeight());
        // Compares right edges: the x position plus the width for both the label and the button.
        assertEquals("NEXT at the row's right end", l[0] + label.getWidth(), n[0] + next.getWidth());
        enterEmail("bob@example.org");
        fillTheRest("bobby", "secret12", "Berlin");

        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        assertEquals(1, server.nrgs.players.size());
        NrgsApi.Player bob = server.nrgs.players.values().iterator().next();
        assertEquals("bobby", bob.nickname);
        assertEquals("secret12", bob.password);
        assertEquals("bob@example.org", bob.email);
        assertFalse(bob.anonymous);
        assertEquals("Berlin", AccountApi.extra.get(bob).get("securityAnswer").getAsString());
        // received lists requests in order, so the login must come after the registration call.
        assertTrue("logged in with the new account", server.nrgs.received.indexOf("deviceTokenLogin") > server.nrgs.received.indexOf("registerMobile"));
        waitUntil("the user state is loaded", () -> bob.id.equals(String.valueOf(user().getUserId())));
        assertFalse(user().isGuestUser());
    }
}
