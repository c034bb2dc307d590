package com.ixledor.gta.cheats;

import com.ixledor.gta.app.states.StateCheats;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;

import java.util.Arrays;

import unnamed.LobbyNavigator;

/** "Select State" + "Trigger Screen" opens the picked screen: here the widget test screen. */
public class CheatOpensScreenTest extends CheatsTestBase {

    @Test
    public void triggerScreenOpensTheWidgetTest() throws Exception {
        start();
        switchCheatsOn();
        tap(StateWelcome.BUTTON_GUEST);
        waitForState(LobbyNavigator.StateKeys.LOBBY);

        StateCheats cheatsScreen = openCheats();
        int index = Arrays.asList(cheats.getCheatStates()).indexOf("WIDGET_TEST");
        cheatsScreen.onSelectionChanged(cheatsId("LIST_SELECT_STATE"), new int[] {index});
        tap(cheatsId("BUTTON_TRIGGER_STATE"));

        waitForState(LobbyNavigator.StateKeys.WIDGET_TEST);
    }
}
