/*
 * Starts the app and reads the startup state PREPARE_LOBBY from the state machine. It follows that
 * state's view state to its view and unwraps it as an ItemHolder to reach the content builder. It
 * then checks that the builder is a SplashScreen whose root widget is built and holds the progress
 * label.
 */
package com.ixledor.gta.lobby;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StatePrepareLobby;

import org.junit.Test;

import unnamed.ControllerFacade;
import unnamed.ItemHolder;
import unnamed.LobbyNavigator;
import unnamed.SplashScreen;
import unnamed.StateBase;
import unnamed.Widget;

/** The lobby screens' content: a state's view asks the lobby's view factory for its content builder. */
public class LobbyContentTest extends AppTestBase {

    @Test
    public void startupScreenShowsTheSplashWithItsProgressLabel() {
        start();
        StateBase prepareLobby = machine().getState(LobbyNavigator.StateKeys.PREPARE_LOBBY);
        ControllerFacade content = prepareLobby.getViewState().getView();
        // The ItemHolder cast fails the test with a ClassCastException if the view is not an
        // ItemHolder.
        assertTrue("the startup screen's content builder", ((ItemHolder) content).getItem() instanceof SplashScreen);

        Widget root = ((ItemHolder) content).getItem().getRootWidget();
        assertNotNull("the splash is built", root);
        // The label is looked up by its id among the root widget's children, so the root must be
        // built before this lookup.
        assertNotNull("the progress label", root.findChildById(StatePrepareLobby.LABEL_PROGRESS));
    }
}
