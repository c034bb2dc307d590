package com.ixledor.gta.network;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.NrOfSpinsRulesController;
import unnamed.Race;
import unnamed.RaceRulesPanel;
import unnamed.StateBase;

/** The flash race scores the number of spins and limits them: its rules show the spins panel with the spin limit. */
public class RacesRulesSpinLimitTest extends RacesRulesTestBase {

    @Test
    public void spinRaceRulesShowTheSpinLimit() {
        server.sockets.startRace(302);
        StateBase rules = openRules(Race.RaceType.Flash);
        assertTrue(shownPanel(rules) instanceof NrOfSpinsRulesController);
        waitUntil("the rules' texts", () -> "RACERULES NUMBEROFSPINS RULES".equals(shownText(RaceRulesPanel.LABEL_TITLE)));
        // The limit box: its title and the race's 50 spins.
        assertTrue(shownTexts().contains("RACERULES SPINLIMIT TITLE"));
        assertTrue(shownTexts().contains("50"));
    }
}
