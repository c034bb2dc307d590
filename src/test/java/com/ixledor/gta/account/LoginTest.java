package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StatePolicyUpdate;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.StateBase;
import unnamed.UserModel;

/**
 * A registered user logs in again from the welcome screen of a new device with nickname and password. Terms newer
 * than those she accepted are out, so the policy update asks her about them.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void registeredUserLogsInWithNicknameAndPassword() {
        NrgsApi.Player alice = new NrgsApi.Player();
        alice.nickname = "alice";
        alice.password = "secret1";
        // she accepted the terms of 0.9; the server has published 1.0 since
        for (String type : new String[] {"GeneralTermsAndConditions", "DataPrivacyPolicy", "MarketingProfiling"}) alice.consent(type, true, "0.9");
        server.nrgs.players.put(alice.id, alice);

        logIn("alice", "secret1");

        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        waitUntil("the user state is loaded", () -> alice.id.equals(String.valueOf(user.getUserId())));
        assertEquals("alice", user.getNickname());
        assertFalse(user.isGuestUser());
        // her welcome bonus may come up first: she claims it, then the policy update shows
        boolean[] claimed = {false};
        waitUntil("the policy update shown", () -> {
            StateBase s = machine().getCurrentState();
            View claim = s instanceof StateGenericBonus && s.openVideoAd() && !claimed[0] ? shownView(StateGenericBonus.BUTTON_CLAIM) : null;
            if (claim != null) {
                claimed[0] = true;
                tapAt(claim);
            }
            return s.getStateId() == LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL && shownView(StatePolicyUpdate.BUTTON_OK) != null
                    && shownTexts().contains("GDPR terms title");
        });
    }
}
