package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.StateDailyBonus;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/**
 * A returning player (her welcome bonus claimed long ago) logs in: the day's wheel opens once, pays once, and the
 * lobby's own check after it does not bring it back.
 */
public class DailyWheelAfterLoginTest extends SettingsTestBase {

    @Test
    public void wheelOpensOnceAfterLogin() {
        NrgsApi.Player bob = registered("bob", "secret2");
        server.nrgs.bonus.claimedBefore(bob, "StartMoney");
        long before = bob.funMoney;
        logIn(bob);

        waitForState(LobbyNavigator.StateKeys.DAILY_BONUS);
        tap(StateDailyBonus.BUTTON_SKIP);
        waitForState(LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION);
        // after a skip the confirmation shows no collect button: it counts up and closes by itself, then the wheel rolls
        // out and closes by itself; then the user closes what else the lobby shows
        waitUntil("the wheel closed", () -> !machine().isStateActive(LobbyNavigator.StateKeys.DAILY_BONUS));
        closeLobbyPopups();
        idle(2000);
        closeLobbyPopups();

        assertEquals(System.currentTimeMillis() / 86_400_000L, bob.dailyBonusDay);
        assertEquals(1, collects());
        assertEquals(LobbyNavigator.StateKeys.LOBBY, machine().getCurrentState().getStateId());
        assertTrue(bob.funMoney > before);
    }

    private long collects() {
        synchronized (server.nrgs.received) {
            return server.nrgs.received.stream().filter("dailyBonus/collect"::equals).count();
        }
    }
}
