package com.ixledor.gta.cheats;

import com.ixledor.gta.app.states.StateCheats;

import org.junit.Test;

import java.util.Arrays;

import unnamed.LobbyNavigator;

/** "Select State" + "Trigger Screen" opens the picked screen: here the widget test screen. */
public class CheatOpensScreenTest extends CheatsTestBase {

    @Test
    public void triggerScreenOpensTheWidgetTest() throws Exception {
        start();
        switchCheatsOn();
        StateCheats cheatsScreen = openCheats();

        int index = Arrays.asList(cheats.getCheatStates()).indexOf("WIDGET_TEST");
        cheatsScreen.onSelectionChanged(cheatsId("LIST_SELECT_STATE"), new int[] {index});
        tap(cheatsId("BUTTON_TRIGGER_STATE"));

        waitForState(LobbyNavigator.StateKeys.WIDGET_TEST);
    }
}
