package com.ixledor.gta.lobby;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ixledor.gta.cheats.CheatsTestBase;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateGameSearch;

import org.junit.Test;

import unnamed.LobbyNavigator;

/** The game search (a cheats screen): a game found by its name and picked starts from the lobby's list. */
public class LobbyGameSearchTest extends CheatsTestBase {

    @Test
    public void aGameFoundAndPickedStartsFromTheLobby() throws Exception {
        LobbyTestBase.deviceHasFreeStorage();
        enterLobby();
        switchCheatsOn();
        openCheats();
        tapInRow(cheatsId("BUTTON_GAME_SEARCH"));
        waitForState(LobbyNavigator.StateKeys.GAME_SEARCH);

        // The user types into the search field (the field hands each text change to the state) and taps the first game found.
        type(StateGameSearch.INPUT_GAME_SEARCH, "sizzling");
        tapAt(((ViewGroup) activity.getWindow().getDecorView().findViewWithTag(StateGameSearch.LIST_ALL_GAMES)).getChildAt(0));

        // The lobby gets the picked game: its package is fetched and the game starts.
        waitForState(LobbyNavigator.StateKeys.GAME);
        synchronized (server.nrgs.received) {
            assertTrue("the picked game started", server.nrgs.received.contains("startGame/Fun/113"));
        }
    }
}
