package com.ixledor.gta.cheats;

import com.ixledor.gta.app.states.StateCheats;

import org.junit.Test;

import java.util.Arrays;

import unnamed.LobbyNavigator;

/** scratch (to be removed): the cheats screen opened over the welcome screen while the lobby is not reached. */
public class CheatScratchTest extends CheatsTestBase {

    @Test
    public void scratch() throws Exception {
        start();
        switchCheatsOn();
        machine().pushState(LobbyNavigator.StateKeys.CHEATS, null);
        StateCheats s = (StateCheats) waitForState(LobbyNavigator.StateKeys.CHEATS);
        System.out.println("DBG cheats open " + s);
        int index = Arrays.asList(cheats.getCheatStates()).indexOf("WIDGET_TEST");
        s.onSelectionChanged(cheatsId("LIST_SELECT_STATE"), new int[] {index});
        tap(cheatsId("BUTTON_TRIGGER_STATE"));
        waitForState(LobbyNavigator.StateKeys.WIDGET_TEST);
        System.out.println("DBG widget test open");
    }
}
