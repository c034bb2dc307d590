package unnamed;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateDailyBonus;
import com.ixledor.gta.app.states.StateDailyBonusConfirmation;
import com.rennonex.app.mvc.components.states.ComponentState;

import org.junit.Test;

import standin.server.NrgsApi;

/** The daily bonus wheel as the lobby message queue opens it: one spin pays once a day. */
public class DailyBonusJobTest extends AppTestBase {

    @Test
    public void wheelPaysOncePerDay() {
        startAsGuest();
        NrgsApi.Player player = server.nrgs.players.values().iterator().next();
        LobbyNavigator lobby = (LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner();
        long twists = lobby.getDailyBonusModel().getWinningValue();
        long before = player.funMoney;

        // The values fetched at startup queued DAILY_BONUS; for it the lobby's message handler opens the wheel.
        StateDailyBonus wheel = (StateDailyBonus) waitForState(LobbyNavigator.StateKeys.DAILY_BONUS);
        idle(1000);
        wheel.onValueChanged(StateDailyBonus.BUTTON_SKIP);

        StateDailyBonusConfirmation confirmation =
                (StateDailyBonusConfirmation) waitForState(LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION);
        assertEquals(System.currentTimeMillis() / 86_400_000L, player.dailyBonusDay);
        assertEquals(before + twists, player.funMoney);
        confirmation.onValueChanged(StateDailyBonusConfirmation.BUTTON_COLLECT);
        // The wheel rolls out frame by frame (drawn while waiting), then closes; the lobby's queue goes on.
        waitUntil("the wheel closed", () -> !machine().isStateActive(LobbyNavigator.StateKeys.DAILY_BONUS)
                && !machine().isStateActive(LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION));
    }
}
