/*
 * Schedules and cancels local notifications per notification type by queueing one delayed
 * WorkManager job for each type, which runs AndroidLocalNotificationWorker with the type id and
 * the player nickname as input. Each type's job is keyed by the name from getChannelName, so
 * scheduling replaces any earlier job for that type, and cancelling removes both the queued job
 * and a notification already shown. On Android O and later the on/off state is read back from the
 * notification channel, and turning a type on asks NotificationChannelHelper to create its
 * channel.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixledor.gta.AndroidLocalNotificationWorker;

import java.util.concurrent.TimeUnit;

import resources.R;

public class AndroidLocalNotifications extends LocalNotificationScheduler {

    /**
     * Key under which the type id is stored in the worker's input data.
     */
    final static String CHANNEL_ID = "CHANNEL_ID";
    private Context context;

    public AndroidLocalNotifications(Context context) {
        this.context = context;
    }

    @Override
    public boolean isActive(LocalNotificationScheduler.NotificationType type) {
        // From Android O on, the channel settings decide whether notifications are active
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final boolean isChannelEnabled = NotificationChannelHelper.isChannelEnabled(context, type.toString());
            // Calls the superclass directly, so syncing the stored flag from the channel neither
            // recreates the channel nor opens settings, as this class's setActive would.
            super.setActive(type, isChannelEnabled, false);
        }
        return super.isActive(type);
    }

    @Override
    public void setActive(LocalNotificationScheduler.NotificationType type, boolean isActive, boolean gotoSettings) {
        super.setActive(type, isActive, gotoSettings);
        if (isActive) {
            // The channel is only created when turning a type on; turning it off leaves an
            // existing channel in place.
            NotificationChannelHelper.createNotificationChannel(context, type.toString());
        }
        if (gotoSettings) {
            NotificationChannelHelper.openChannelSettings(context, type.toString());
        }
    }

    @Override
    public boolean isEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later this returns false whatever the superclass holds.
            return false;
        }
        return super.isEnabled();
    }

    @Override
    public void scheduleNotification(LocalNotificationScheduler.NotificationType type, long time) {
        // time is an absolute epoch time in milliseconds; zero is logged as an error and also
        // clears what is pending, while a negative value returns without touching anything
        // scheduled.
        if (time == 0) {
            LogFacade.error("[AndroidLocalNotification] Invalid time");
            cancelNotification(type);
            return;
        }
        if (time < 0) {
            return;
        }

        // The old job and shown notification are cleared before the past-time check, so a time
        // already in the past still removes the previous notification.
        this.cancelNotification(type);

        // Delay until the trigger, e.g. time = now + 60000 gives a 60000 ms initial delay.
        final long triggerTime = time - System.currentTimeMillis();
        if (triggerTime <= 0 ) {
            LogFacade.info("[AndroidLocalNotification] Intentionally skipped. It's in the past.");
            return;
        }

        final String workName = getChannelName(type);
        Data.Builder inputDataBuilder = new Data.Builder()
                .putInt(CHANNEL_ID, type.getId())
                .putString("NICKNAME", getNickname());

        final OneTimeWorkRequest timerWork = new OneTimeWorkRequest.Builder(AndroidLocalNotificationWorker.class)
                .setInitialDelay(triggerTime, TimeUnit.MILLISECONDS)
                .setInputData(inputDataBuilder.build())
                .addTag(workName)
                .build();

        // REPLACE under the per-type unique name keeps at most one pending job per type.
        WorkManager.getInstance(context).enqueueUniqueWork(
                workName,
                ExistingWorkPolicy.REPLACE,
                timerWork
        );
    }

    @Override
    public void cancelNotification(LocalNotificationScheduler.NotificationType type) {
        WorkManager.getInstance(context).cancelUniqueWork(getChannelName(type));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes a notification already on screen whose id equals the type id.
        manager.cancel(type.getId());
    }

    @Override
    protected String getChannelName(NotificationType type) {
        // Used as both the unique work name and the tag: the resource string, a ".", then the
        // type's string form.
        return context.getString(R.string.local_notification_intent) + "." + type.toString();
    }
}
