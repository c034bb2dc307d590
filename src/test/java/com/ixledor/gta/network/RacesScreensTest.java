package com.ixledor.gta.network;

import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import unnamed.ActionBarController;
import unnamed.LeaderboardRacePanel;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.Race;
import unnamed.RaceModel;
import unnamed.StateBase;

/** The action bar's races button shows the races screen with the stand-in's active daily race; back returns to the lobby. */
public class RacesScreensTest extends AppTestBase {

    @Test
    public void racesButtonShowsTheActiveRace() {
        server.mobileCore.settings.put("races_supported", "on");
        enterLobby();
        LobbyNavigator lobby = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY);
        RaceModel races = lobby.isMuted().getRaceModel();
        waitUntil("the active race", () -> races.getActiveRace(Race.RaceType.Daily) != null);

        tap(ActionBarController.ActionBarItem.Races.getButtonId());
        StateBase info = waitForState(LobbyNavigator.StateKeys.RACES_INFORMATION);
        waitForInput();
        // The daily tab holds the stand-in's active daily race.
        boolean daily = false;
        for (Object node : info.getEvents())
            daily |= node instanceof LeaderboardRacePanel && ((LeaderboardRacePanel) node).getViewFacade()
                    .getOption(LeaderboardRacePanel.PROPERTY_RACE_TYPE) == Race.RaceType.Daily;
        assertTrue(daily);

        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);
    }
}
