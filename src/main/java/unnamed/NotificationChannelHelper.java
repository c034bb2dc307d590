/*
 * Static helpers for Android notification channels, each channel identified by a string id. Below
 * Android O channels don't exist, so create and open do nothing there and isChannelEnabled returns
 * false.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class NotificationChannelHelper {

    public static void createNotificationChannel(Context context, String channel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The string is used as both the channel id and its visible name, with default importance.
        // Creating an id that already exists keeps the importance the user has set for it.
        NotificationChannel notificationChannel = new NotificationChannel(channel, channel, importance);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        // getSystemService may return null, in which case no channel is created and no error is
        // raised.
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }


    public static void openChannelSettings(Context context, String channel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        // NEW_TASK lets the settings screen start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These two extras select this app's package and the one channel whose settings page
        // opens.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel);
        context.startActivity(intent);
    }

    public static boolean isChannelEnabled(Context context, String channel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = null;
        if (mNotificationManager != null) {
            mChannel = mNotificationManager.getNotificationChannel(channel);
        }
        // A channel that was never created, or that has importance NONE (blocked by the user),
        // counts as disabled. Any higher importance counts as enabled.
        return mChannel != null && mChannel.getImportance() > NotificationManager.IMPORTANCE_NONE;
    }
}
