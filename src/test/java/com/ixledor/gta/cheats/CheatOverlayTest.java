package com.ixledor.gta.cheats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.Test;

import unnamed.CheatMenuState;
import unnamed.LobbyNavigator;

/**
 * The lobby's cheats overlay: its APP CHEATS button opens the cheats screen; "Fail MC Websocket" there shows the
 * overlay's warning, "Hide Cheats Buttons" hides the overlay's button.
 */
public class CheatOverlayTest extends CheatsTestBase {

    @Test
    public void appCheatsButtonOpensCheatsAndHideCheatsHidesIt() throws Exception {
        enterLobby();

        assertFalse("no websocket warning", shown(CheatMenuState.LABEL_FAILING_WEBSOCKET));
        tap(CheatMenuState.BUTTON_APP_CHEATS);
        waitForState(LobbyNavigator.StateKeys.CHEATS);

        // "Fail MC Websocket" puts the overlay's warning up; "Hide Cheats Buttons" takes its button away.
        tapInRow(cheatsId("CHECKBOX_FAIL_MOBILECORE_WEBSOCKET"));
        tapInRow(cheatsId("BUTTON_HIDE_CHEATS"));
        tapInRow(StatePopupBase.BUTTON_CLOSE);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        assertFalse(cheats.isShowCheatButtons());
        assertFalse("APP CHEATS hidden", shown(CheatMenuState.BUTTON_APP_CHEATS));
        assertTrue("websocket warning", shown(CheatMenuState.LABEL_FAILING_WEBSOCKET));
    }
}
