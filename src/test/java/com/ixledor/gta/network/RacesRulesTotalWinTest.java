package com.ixledor.gta.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Race;
import unnamed.RaceRulesPanel;
import unnamed.StateBase;
import unnamed.TotalWinRulesController;

/** The weekly race scores the total win: its rules show the total-win panel with the race's win per point. */
public class RacesRulesTotalWinTest extends RacesRulesTestBase {

    @Test
    public void totalWinRaceRulesShowTheWinPerPoint() {
        server.sockets.startRace(303);
        StateBase rules = openRules(Race.RaceType.Weekly);
        assertTrue(shownPanel(rules) instanceof TotalWinRulesController);
        waitUntil("the rules' texts", () -> "RACERULES TOTALWIN RULES".equals(shownText(RaceRulesPanel.LABEL_TITLE)));
        assertEquals("1,000", shownText(TotalWinRulesController.LABEL_WIN_VALUE));
    }
}
