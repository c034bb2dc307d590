package com.ixledor.gta.lobby;

import static org.junit.Assert.assertSame;

import android.content.res.Configuration;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.LobbyNavigator;
import unnamed.LoginComponent;

/** A configuration change other than a new orientation (night mode, here) reaches the running lobby; the app is not restarted. */
public class MainActivityConfigChangeTest extends AppTestBase {

    @Test
    public void aUiModeChangeKeepsTheLobby() {
        // The app as AppTestBase.start builds it, keeping the activity's controller (the device's side of a change).
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        waitForState(LoginComponent.StateIds.WELCOME);
        tap(StateWelcome.BUTTON_GUEST);
        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY));
        closeLobbyPopups();
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        assertSame("the same activity", activity, controller.get());
        waitForState(LobbyNavigator.StateKeys.LOBBY);
    }
}
