package com.ixledor.gta.network;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixledor.gta.AppTestBase;

import unnamed.ActionBarController;
import unnamed.LeaderboardRacePanel;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.Race;
import unnamed.RaceModel;
import unnamed.RaceRulesPanel;
import unnamed.RaceUtils;
import unnamed.StateBase;

/** The races rules tests: from the lobby's action bar to the races screen, then the rules button of one race type's panel. */
public abstract class RacesRulesTestBase extends AppTestBase {

    /** Plays as guest with races on, opens the races screen from the action bar, taps the tab of this race type and its rules button. */
    protected StateBase openRules(Race.RaceType type) {
        server.mobileCore.settings.put("races_supported", "on");
        enterLobby();
        LobbyNavigator lobby = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY);
        RaceModel races = lobby.isMuted().getRaceModel();
        waitUntil("the active race", () -> races.getActiveRace(type) != null);

        tap(ActionBarController.ActionBarItem.Races.getButtonId());
        waitForState(LobbyNavigator.StateKeys.RACES_INFORMATION);
        waitForInput();
        String tab = RaceUtils.getLocalizedRaceType(MvcBootstrap.getInstance().getAppController().getStringLookup(), type).toUpperCase();
        tapAt(shownTextView(tab));
        tap(LeaderboardRacePanel.BUTTON_RULES);
        StateBase rules = waitForState(LobbyNavigator.StateKeys.RACES_RULES);
        waitForInput();
        return rules;
    }

    /** The one rule panel of the rules screen that is shown (its view enabled). */
    protected static RaceRulesPanel shownPanel(StateBase rules) {
        RaceRulesPanel shown = null;
        for (Object node : rules.getEvents())
            if (node instanceof RaceRulesPanel && ((RaceRulesPanel) node).getView().isReady()) {
                assertEquals("one rule panel is shown", null, shown);
                shown = (RaceRulesPanel) node;
            }
        return shown;
    }

    /** The text of the shown text view tagged with this widget id, or null. */
    protected static String shownText(int id) {
        for (TextView v : shownTextViews()) if (Integer.valueOf(id).equals(v.getTag())) return String.valueOf(v.getText());
        return null;
    }
}
