package com.ixledor.gta.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import unnamed.ActionBarController;
import unnamed.LeaderboardManager;
import unnamed.LeaderboardRacePanel;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.Race;
import unnamed.RaceModel;
import unnamed.RankListController;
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

        // A ranking update that moves the user swaps in a new rank list; the old one goes once the swap is done.
        int shown = rankListWidgets();
        Race race = races.getActiveRace(Race.RaceType.Daily);
        MvcBootstrap.getInstance().getAppController().getLobbyState().getEventPublisher()
                .emit(new LeaderboardManager.RacesTopTenEvent(race, race.rankEntries));
        idle(1000);
        assertEquals(shown, rankListWidgets());

        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);
    }

    /** The widgets beside the shown rank lists (each list, its layout box and its no-ranks label). */
    private static int rankListWidgets() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        int n = 0;
        for (String name : wm.getViewRootNames()) n += rankListWidgets(wm.getRootView(name));
        return n;
    }

    private static int rankListWidgets(View v) {
        if (Integer.valueOf(RankListController.LIST_RANKS).equals(v.getTag())) return ((ViewGroup) v.getParent()).getChildCount();
        int n = 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += rankListWidgets(((ViewGroup) v).getChildAt(i));
        return n;
    }
}
