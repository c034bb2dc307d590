package unnamed;

import static org.junit.Assert.assertEquals;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;

import standin.server.NrgsApi;

/**
 * The lobby's timed bonus panel: a tap on its collect view while the server has just paid the bonus elsewhere is
 * refused and pays nothing (the balance shown stays); when the next one is due the view shows again, its collect pays, the balance counts up
 * to the server's, the claim is counted and the countdown restarts.
 */
public class TimedBonusJobTest extends AppTestBase {

    @Test
    public void refusedCollectPaysNothingThenTheDueOnePays() {
        enterLobby();
        NrgsApi.Player player = server.nrgs.players.values().iterator().next();
        UserModel user = ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        long before = player.funMoney;
        waitUntil("the collect view", () -> shown(TimedBonusState.BUTTON_COLLECT));

        // collected on another device a moment ago: the next one is due in a few seconds
        player.timeBonusAt = System.currentTimeMillis() + 4_000;
        tap(TimedBonusState.BUTTON_COLLECT);
        long[] lowest = {before};
        waitUntil("the refusal and the countdown to the next", () -> {
            lowest[0] = Math.min(lowest[0], user.getFunMoney());
            return collects() == 2 && !shown(TimedBonusState.BUTTON_COLLECT) && shownLabel(TimedBonusState.LABEL_TIME_LEFT);
        });
        waitUntil("the collect view when due", () -> {
            lowest[0] = Math.min(lowest[0], user.getFunMoney());
            return shown(TimedBonusState.BUTTON_COLLECT);
        });
        assertEquals("the balance shown while refused", before, lowest[0]);
        assertEquals(before, player.funMoney);
        assertEquals(before, user.getFunMoney());
        assertEquals(0, user.getTimedBonusClaimCount());

        tap(TimedBonusState.BUTTON_COLLECT);
        waitUntil("the balance counted up to the server's", () -> player.funMoney == before + 500 && user.getFunMoney() == player.funMoney);
        assertEquals(1, user.getTimedBonusClaimCount());
        assertEquals(3, collects());
        TimedBonusModel model = ((LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY)).getTimedBonusModel();
        waitUntil("the countdown restarted", () -> model.getEndTime() > System.currentTimeMillis() + 3_600_000L
                && shownLabel(TimedBonusState.LABEL_TIME_LEFT) && !shown(TimedBonusState.BUTTON_COLLECT));
    }

    /** Collect calls the server received (a refused one is sent twice: the claim is retried once). */
    private int collects() {
        synchronized (server.nrgs.received) {
            return java.util.Collections.frequency(server.nrgs.received, "timeBonus/collect");
        }
    }

    private boolean shown(int id) {
        return shownView(id) != null;
    }

    /** A shown label of the panel with this widget id. */
    private boolean shownLabel(int id) {
        android.view.View root = activity.getWindow().getDecorView();
        android.view.View v = root.findViewWithTag(id);
        return v != null && v.isShown();
    }
}
