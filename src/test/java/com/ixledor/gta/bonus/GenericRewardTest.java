package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/**
 * A challenge reward the server granted as a claimable bonus: the lobby opens the generic reward, which asks the mobile
 * core for the reward, shows it in the milestone reward popup and claims it once.
 */
public class GenericRewardTest extends BonusTestBase {

    @Test
    public void challengeRewardIsShownAndClaimed() {
        server.mobileCore.settings.put("challenges_supported", "on");
        enterLobby();
        NrgsApi.Player guest = guest();
        server.nrgs.bonus.grant(guest, "Challenge", 0).addProperty("referenceId", 1);
        long before = guest.funMoney;

        fetchClaimableBonuses();
        // The reward popup may come and go between two frames: it closes itself once its reward animation is over.
        waitUntil("the reward claimed", () -> guest.funMoney == before + 1000);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        synchronized (server.mobileCore.received) {
            assertTrue(server.mobileCore.received.contains("Claim"));
        }
        assertEquals(before + 1000, guest.funMoney);
    }
}
