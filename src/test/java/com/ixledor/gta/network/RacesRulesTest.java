package com.ixledor.gta.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BigWinRulesController;
import unnamed.LobbyNavigator;
import unnamed.Race;
import unnamed.RaceRulesPanel;
import unnamed.StateBase;

/**
 * The races screen's rules button opens the rules of the daily race: it scores big wins, so the big-win panel shows
 * the race's points per win band; it has no spin limit. Back returns to the races screen.
 */
public class RacesRulesTest extends RacesRulesTestBase {

    @Test
    public void rulesButtonShowsTheRaceRules() {
        StateBase rules = openRules(Race.RaceType.Daily);
        assertTrue(shownPanel(rules) instanceof BigWinRulesController);
        waitUntil("the rules' texts", () -> "RACERULES BIGWIN RULES".equals(shownText(RaceRulesPanel.LABEL_TITLE)));
        // The race's points for a 1x-9x win and for 100x and more.
        assertEquals("2", shownText(BigWinRulesController.LABEL_POINTS_SCORE_2_RIGHT));
        assertEquals("10", shownText(BigWinRulesController.LABEL_POINTS_SCORE_6_RIGHT));
        assertFalse(shownTexts().contains("RACERULES SPINLIMIT TITLE"));

        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.RACES_INFORMATION);
    }
}
