package com.ixledor.gta.network;

import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateDailyBonus;
import com.ixledor.gta.app.states.StateGenericBonus;

import java.util.HashSet;
import java.util.Set;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.StateBase;

/** The guest in the lobby with the mobile-core socket open; a race ends and its score popup shows. */
abstract class RacesScoreTestBase extends AppTestBase {
    protected NrgsApi.Player guest;

    /**
     * Plays as guest; the race ends with the guest at this rank while the first start's popups are up, and the user
     * closes those until the race score popup (which the lobby queued behind them) shows. Returns the claimable bonus
     * the server granted.
     */
    protected JsonObject raceEndsAndScoreShows(int raceId, int rank) {
        server.mobileCore.settings.put("races_supported", "on");
        startAsGuest();
        guest = server.nrgs.players.values().iterator().next();
        waitUntil("the lobby's mobile-core socket", () -> server.sockets.open("mobilecore") > 0);

        JsonObject bonus = server.raceEnded(raceId, guest, rank);
        assertNotNull(bonus);
        // The app asks the mobile core for the reward: GenericReward/<race>/<user>.
        waitUntil("the reward asked for", () -> {
            synchronized (server.mobileCore.received) {
                return server.mobileCore.received.contains(guest.id);
            }
        });
        Set<StateBase> closed = new HashSet<>();
        waitUntil("the race score popup", () -> {
            StateBase s = machine().getCurrentState();
            if (s.getStateId() == LobbyNavigator.StateKeys.RACES_SCORE) return true;
            if (!s.openVideoAd() || s.getStateId() == LobbyNavigator.StateKeys.LOBBY || closed.contains(s)) return false;
            Integer id = s instanceof StateDailyBonus ? (Integer) StateDailyBonus.BUTTON_SKIP
                    : s instanceof StateGenericBonus ? (Integer) StateGenericBonus.BUTTON_CLAIM : null;
            closeOnce(closed, s, id);
            return false;
        });
        waitForInput();
        return bonus;
    }
}
