package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.work.impl.WorkManagerInitializer;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.LocalNotificationScheduler.NotificationType;

/**
 * A user who subscribed to reminders plays as guest while the timed bonus is still running: the
 * startup's timed-bonus step schedules the reminder for its end, the work runs when it is due, shows the notification, and
 * its tap opens the app.
 */
public class TimedBonusReminderTest extends AppTestBase {

    @Test
    public void startupSchedulesTheTimedBonusReminderWhoseTapOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the system creates the manifest's providers at process start, WorkManager's among them.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // subscribed in an earlier run: the reminder's channel is on
        notifications.createNotificationChannel(new NotificationChannel(NotificationType.TIMED_BONUS.toString(), "timed bonus",
                NotificationManager.IMPORTANCE_DEFAULT));
        start();
        tap(StateWelcome.BUTTON_GUEST);
        waitUntil("the guest account is made", () -> !server.nrgs.players.isEmpty());
        // the timed bonus is running on the server: it can be collected again in an hour
        server.nrgs.players.values().iterator().next().timeBonusAt = System.currentTimeMillis() + 3_600_000;

        String work = app.getString(resources.R.string.local_notification_intent) + "." + NotificationType.TIMED_BONUS;
        waitUntil("the reminder is scheduled", () -> enqueuedWork(work) != null);

        // the system's job scheduler: the delay is over
        int id = NotificationType.TIMED_BONUS.getId();
        runReminder(work, id);
        Notification shown = shadowOf(notifications).getNotification(id);

        shadowOf(app).clearNextStartedActivities();
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(shown.contentView);
    }
}
