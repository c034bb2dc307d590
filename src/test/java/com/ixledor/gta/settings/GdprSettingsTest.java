package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.StatePolicyUpdate;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.GdprConsentController;
import unnamed.LobbyNavigator;

/**
 * Settings, profile tab, privacy section: the user changes the newsletter choice through the policy update;
 * the server keeps it and the section shows it.
 */
public class GdprSettingsTest extends SettingsTestBase {

    @Test
    public void newsletterChoiceIsChanged() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();

        // the privacy section lies below the profile's top: the user scrolls down until its CHANGE is in sight
        scrollToAndTap(GdprConsentController.BUTTON_NEWSLETTER_CHANGE);
        waitForState(LobbyNavigator.StateKeys.POLICY_UPDATE);
        tap(GdprConsentController.CHECKBOX_NEWSLETTER_ACCEPT);
        tap(StatePolicyUpdate.BUTTON_OK);

        waitForState(LobbyNavigator.StateKeys.SETTINGS);
        assertTrue(alice.consents.get("newsletter"));
        assertEquals(Boolean.TRUE, user().getReceivingNewsletter());
    }
}
