package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.AppTestBase;
import com.rennonex.app.mvc.components.states.ComponentState;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.UserBar;
import unnamed.UserProfile;

/** The user bar's level button opens the next-level info, which asks the server for the player's level (XP_LEVEL_DETAILS). */
public class NextLevelInfoTest extends AppTestBase {

    @Test
    public void levelButtonShowsTheLevelTheServerCounts() {
        enterLobby();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        UserProfile user = ((LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner()).getUserProfile();
        // Played games earned the guest level 2 on the server.
        assertEquals(2, server.nrgs.bonus.addXp(guest, 1200));

        tap(UserBar.BUTTON_CURRENT_LEVEL);
        waitForState(LobbyNavigator.StateKeys.NEXT_LEVEL_INFO);
        waitUntil("level 2", () -> user.getLevel() == 2);
        assertEquals(3000, user.getLevelUpBonus());
        assertEquals(Integer.valueOf(1000), user.getMaxBetValue());
        assertEquals(Integer.valueOf(2000), user.getNextLevelMaxBetValue());
    }
}
