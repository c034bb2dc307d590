package com.ixledor.gta.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixledor.gta.app.states.StateRacesScore;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import unnamed.LobbyNavigator;

/**
 * A race ended with the guest in its reward ranks: the server grants a LeaderboardV2 claimable bonus and tells the app
 * over the mobile-core socket; the lobby asks for the reward, shows it in the race score popup, and its OK button
 * claims it once and returns to the lobby.
 */
public class RacesScoreTest extends RacesScoreTestBase {

    @Test
    public void raceRewardIsShownAndClaimedOnce() {
        // The daily race (reward set daily_1) ends with the guest second: 50000 twists, 10 free spins, 25 VIP points.
        JsonObject bonus = raceEndsAndScoreShows(301, 2);
        long before = guest.funMoney;
        waitUntil("the reward shown", () -> shownTexts().containsAll(List.of("50,000", "10", "25", "2")));

        tap(StateRacesScore.BUTTON_OK);
        waitUntil("back in the lobby", () -> !machine().isStateActive(LobbyNavigator.StateKeys.RACES_SCORE)
                && machine().getCurrentState().getStateId() == LobbyNavigator.StateKeys.LOBBY);
        assertEquals(before + 50000, guest.funMoney);
        assertTrue("the claimable bonus is used up", server.nrgs.bonus.claimable(guest).stream()
                .noneMatch(b -> b.get("id").getAsInt() == bonus.get("id").getAsInt()));
        synchronized (server.mobileCore.received) {
            assertEquals(1, Collections.frequency(server.mobileCore.received, "Claim"));
        }
    }
}
