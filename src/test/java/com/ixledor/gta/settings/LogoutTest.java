package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StatePolicyUpdate;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.GdprConsentController;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.StateBase;
import unnamed.UpdateProfileComponent;

/**
 * Settings, profile tab: "log out" ends the session on the server, forgets the user and leads back to the welcome
 * screen. Another user logs in there; she has not yet accepted the terms, so the policy update asks her first: she
 * scrolls its list down to the marketing-profiling choice. Every button is touched where it is drawn.
 */
public class LogoutTest extends SettingsTestBase {

    @Test
    public void logoutAndSwitchUser() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();
        assertTrue(server.nrgs.tokens.containsValue(alice));

        tapAt(view(UpdateProfileComponent.BUTTON_LOGOUT));

        waitForState(LoginComponent.StateIds.WELCOME);
        assertTrue(received("logout"));
        assertFalse(server.nrgs.tokens.containsValue(alice));
        assertNull(user().getNickname());

        NrgsApi.Player carol = new NrgsApi.Player();
        carol.nickname = "carol";
        carol.password = "secret3";
        server.nrgs.players.put(carol.id, carol);
        tapAt(view(StateWelcome.BUTTON_LOGIN));
        waitForState(LoginComponent.StateIds.LOGIN);
        type(StateUserLogin.INPUTFIELD_NICKNAME, "carol");
        type(StateUserLogin.INPUTFIELD_PASSWORD, "secret3");
        tapAt(view(StateUserLogin.BUTTON_LOGIN));

        // carol's welcome bonus may come up first from the lobby's queue: she claims it, then the policy update shows
        boolean[] claimed = {false};
        waitUntil("the policy update", () -> {
            StateBase s = machine().getCurrentState();
            if (s.getStateId() == LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL) return true;
            View claim = s instanceof StateGenericBonus && s.openVideoAd() && !claimed[0] ? shownView(StateGenericBonus.BUTTON_CLAIM) : null;
            if (claim != null) {
                claimed[0] = true;
                tapAt(claim);
            }
            return false;
        });
        tapAt(view(GdprConsentController.CHECKBOX_TERMS_ACCEPT));
        scrollToAndTap(view(GdprConsentController.CHECKBOX_PROFILING_DECLINE));
        tapAt(view(StatePolicyUpdate.BUTTON_OK));

        waitUntil("carol's consents sent", () -> carol.consents.containsKey("MarketingProfiling"));
        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        waitUntil("carol's user state", () -> carol.id.equals(String.valueOf(user().getUserId())));
        assertEquals("carol", user().getNickname());
        assertTrue(carol.consents.get("GeneralTermsAndConditions"));
        assertTrue(carol.consents.get("DataPrivacyPolicy"));
        assertFalse(carol.consents.get("MarketingProfiling"));
    }
}
