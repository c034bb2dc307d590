/*
 * Schedules SHOP_BONUS reminders through AndroidLocalNotifications and counts the enqueued
 * WorkManager work under the type's unique name. A second future time still leaves one entry, and
 * a time already past leaves none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.LocalNotificationScheduler.NotificationType;

/** The reminder's scheduling rules: one pending reminder per type, and a time that has passed clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalReminderRulesTest {

    @Test
    public void aNewTimeReplacesThePendingReminderAndAPastTimeClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialises WorkManager through its content provider so that WorkManager.getInstance
        // works under Robolectric.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        AndroidLocalNotifications reminders = new AndroidLocalNotifications(app);
        // The unique work name is the resource string, a dot, then the type name.
        String work = app.getString(resources.R.string.local_notification_intent) + "." + NotificationType.SHOP_BONUS;

        reminders.scheduleNotification(NotificationType.SHOP_BONUS, System.currentTimeMillis() + 60_000);
        reminders.scheduleNotification(NotificationType.SHOP_BONUS, System.currentTimeMillis() + 120_000);
        // The second time replaced the first instead of adding a second pending entry.
        assertEquals(1, count(app, work, WorkInfo.State.ENQUEUED));

        reminders.scheduleNotification(NotificationType.SHOP_BONUS, System.currentTimeMillis() - 1000);
        assertEquals(0, count(app, work, WorkInfo.State.ENQUEUED));
    }

    /**
     * Blocks on the future from getWorkInfosForUniqueWork and counts only entries in the given
     * state, so cancelled or finished work is not counted.
     */
    private static int count(Application app, String work, WorkInfo.State state) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(work).get();
        int n = 0;
        for (WorkInfo info : infos) if (info.getState() == state) n++;
        return n;
    }
}
