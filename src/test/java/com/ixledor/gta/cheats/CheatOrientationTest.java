package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import com.ixledor.gta.app.states.StateCheats;
import com.ixledor.gta.app.states.StateOrientationTest;

import org.junit.Test;

import java.util.Arrays;

import unnamed.GameActivityDelegate;
import unnamed.LobbyNavigator;
import unnamed.PreferenceStore;

/**
 * The cheats' device lists and the orientation test screen: "Network Mode" stores the picked environment as the
 * override, "trigger device rotation" and "SwitchOrientation" turn the activity, and the orientation test screen
 * (Select State ORIENTATION_TEST) switches it with its own button.
 */
public class CheatOrientationTest extends CheatsTestBase {

    @Test
    public void networkModeRotationAndTheOrientationTestScreen() throws Exception {
        start();
        switchCheatsOn();
        openCheats();

        pick(StateCheats.LIST_NETWORK_MODE, Arrays.asList(cheats.getNetworkEnvironments()).indexOf("STAGING"));
        assertEquals("STAGING", PreferenceStore.getString(GameActivityDelegate.NETWORK_MODE_OVERRIDE, null));

        pick(cheatsId("LIST_DEVICE_ROTATION"), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        tapInRow(cheatsId("BUTTON_SWITCH_ORIENTATION"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        pick(cheatsId("LIST_SELECT_STATE"), Arrays.asList(cheats.getCheatStates()).indexOf("ORIENTATION_TEST"));
        tapInRow(cheatsId("BUTTON_TRIGGER_STATE"));
        waitForState(LobbyNavigator.StateKeys.ORIENTATION_TEST);
        // Its "Switch orientation" button, tapped.
        tap(StateOrientationTest.BUTTON_TEST);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        tap(StateOrientationTest.BUTTON_TEST);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
