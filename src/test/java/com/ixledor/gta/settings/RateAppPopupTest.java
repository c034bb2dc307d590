/*
 * Checks that on an Android release older than 5, the rate button opens the app's own popup and
 * its yes button starts a view intent for the app's store page. A registered player logs in and
 * goes to the settings' app settings tab first.
 */
package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixledor.gta.app.states.StateRateApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.SettingsScreen;

/** On an Android older than 5 "rate" asks in the app's own popup; "yes" opens the app's store page. */
public class RateAppPopupTest extends SettingsTestBase {

    @Test
    public void rateOnOldAndroidAsksAndOpensTheStore() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();
        tapTab("App settings");
        // The old release is set only after the settings are open, so login and the lobby still
        // run under the default release.
        ShadowBuild.setVersionRelease("4.4.2");

        tap(SettingsScreen.BUTTON_RATE);
        waitForState(LobbyNavigator.StateKeys.RATE_APP);
        // Empties the queue of started activities so the next read returns the one the yes tap
        // launched, not one left from startup.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(StateRateApp.BUTTON_YES);

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        waitForState(LobbyNavigator.StateKeys.SETTINGS);
    }
}
