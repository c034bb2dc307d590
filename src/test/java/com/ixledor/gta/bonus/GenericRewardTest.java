package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/**
 * A challenge reward the server granted as a claimable bonus: the lobby opens the generic reward, which asks the mobile
 * core for the reward, claims it once and shows it in the milestone reward popup until its animation ends or the user
 * closes it.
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
        waitUntil("the reward claimed", () -> guest.funMoney == before + 1000);
        // the popup shows the reward for its animation (about five seconds); the user closes it with its X
        waitUntil("the reward shown", () -> shownTexts().contains("Challenges completed milestone"));
        idle(2000);
        assertTrue(shownTexts().contains("Challenges completed milestone"));
        tap(StatePopupBase.BUTTON_CLOSE);
        idle(500);
        assertEquals(LobbyNavigator.StateKeys.LOBBY, machine().getCurrentState().getStateId());
        synchronized (server.mobileCore.received) {
            assertTrue(server.mobileCore.received.contains("Claim"));
        }
        assertEquals(before + 1000, guest.funMoney);
    }
}
