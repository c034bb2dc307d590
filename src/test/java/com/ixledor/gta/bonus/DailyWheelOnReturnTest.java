package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateDailyBonus;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/**
 * A guest who comes back to the app a day later (the server's day moved on while she was away) gets the day's wheel
 * over the lobby: it is drawn, its skip is touched where it shows, and the day's bonus is paid.
 */
public class DailyWheelOnReturnTest extends AppTestBase {

    @Test
    public void theWheelShowsWhenTheGuestComesBackADayLater() {
        // The host's part: the system creates the manifest's providers at process start (the process lifecycle's).
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        enterLobby();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long before = guest.funMoney;

        homeAndBack(() -> guest.dailyBonusDay -= 1);
        waitForState(LobbyNavigator.StateKeys.DAILY_BONUS);
        tapAt(view(StateDailyBonus.BUTTON_SKIP));
        waitUntil("the day's bonus shown", () -> shownTexts().contains("Daily bonus confirmation today"));
        waitUntil("the wheel closed", () -> !machine().isStateActive(LobbyNavigator.StateKeys.DAILY_BONUS));

        assertEquals(System.currentTimeMillis() / 86_400_000L, guest.dailyBonusDay);
        assertTrue(guest.funMoney > before);
    }
}
