package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.AppTestBase;
import com.rennonex.app.mvc.components.states.ComponentState;

import org.junit.Test;

import standin.server.NrgsApi;

/** The lobby's timed bonus: a new guest collects it once, then it waits its interval. */
public class TimedBonusJobTest extends AppTestBase {

    @Test
    public void collectPaysOnceThenCountsDown() {
        startAsGuest();
        NrgsApi.Player player = server.nrgs.players.values().iterator().next();
        long before = player.funMoney;
        TimedBonusState timed = (TimedBonusState) machine().getState(LobbyNavigator.StateKeys.LOBBY)
                .getView(LobbyNavigator.ComponentKeys.TIME_BONUS);

        timed.onValueChanged(TimedBonusState.BUTTON_COLLECT);
        waitUntil("the claim", () -> player.timeBonusAt > System.currentTimeMillis());
        assertEquals(before + 500, player.funMoney);
        // The values fetched after the claim start the countdown to the next bonus.
        TimedBonusModel model = ((LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY))
                .getOwner()).getTimedBonusModel();
        waitUntil("the next end time", () -> model.getEndTime() > System.currentTimeMillis() + 3_600_000L);

        // A second tap before its time is refused by the server and pays nothing.
        timed.onValueChanged(TimedBonusState.BUTTON_COLLECT);
        idle(500);
        assertEquals(before + 500, player.funMoney);
        assertTrue(server.nrgs.received.stream().filter(r -> r.contains("timeBonus/collect")).count() >= 2);
    }
}
