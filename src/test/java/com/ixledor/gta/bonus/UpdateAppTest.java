/*
 * Starts the app with a maximum available version of 2 in the server settings and waits for the
 * update offer. It checks that the update button starts an ACTION_VIEW activity whose data
 * contains this app's package name, and that closing the offer goes on to the welcome screen.
 */
package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.ixledor.gta.app.states.StateUpdateApp;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.LobbyNavigator;
import unnamed.LoginComponent;

/** A newer app version on the server's settings is offered at the start; its button opens the store page, closing it goes on. */
public class UpdateAppTest extends AppTestBase {

    @Test
    public void newerVersionIsOfferedAndItsButtonOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the settings the startup reads already carry it.
        server.mobileCore.settings.put("max_version_available", "2");
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();

        waitForState(LobbyNavigator.StateKeys.UPDATE_APP);
        waitForInput();
        // Cleared so that getNextStartedActivity returns the intent started by the tap, not one
        // queued during startup.
        shadowOf(app).clearNextStartedActivities();
        tap(StateUpdateApp.BUTTON_UPDATE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(app.getPackageName()));

        tap(StatePopupBase.BUTTON_CLOSE);
        waitForState(LoginComponent.StateIds.WELCOME);
    }
}
