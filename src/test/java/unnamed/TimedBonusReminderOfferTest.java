package unnamed;

import static org.junit.Assert.assertTrue;

import androidx.work.impl.WorkManagerInitializer;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateNotificationReminder;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The first timed bonus collected is a reminder claim in the server's settings: once the coins have reached the
 * balance the lobby offers the reminders, and subscribing turns the timed bonus reminder on.
 */
public class TimedBonusReminderOfferTest extends AppTestBase {

    @Test
    public void collectOnAReminderClaimOffersTheReminder() {
        // The host's part: the system creates the manifest's providers at process start, WorkManager's among them.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        server.mobileCore.settings.put("notification_reminder_timed_bonus_claims", "1");
        enterLobby();
        waitUntil("the collect view", () -> shownView(TimedBonusState.BUTTON_COLLECT) != null);

        tap(TimedBonusState.BUTTON_COLLECT);
        waitForState(LobbyNavigator.StateKeys.NOTIFICATION_REMINDER);
        tap(StateNotificationReminder.BUTTON_SUBSCRIBE);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        assertTrue(MvcBootstrap.getInstance().getAppController().getAnalytics().isActive(LocalNotificationScheduler.NotificationType.TIMED_BONUS));
    }
}
