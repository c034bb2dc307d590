/*
 * Creates and selects notification channels on Android O and later. createChannels registers a
 * default-importance channel and a high-importance priority channel, named from preferences or the
 * app label. applyChannel then sets a builder's channel to the requested ID when it is registered,
 * and otherwise to one of those two by notification type.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannels {

    private static final String TAG = "ehk";
    private static final String PRIORITY_CHANNEL_ID = "xp_priority_channel";
    public static final String DEFAULT_CHANNEL_ID = "xp_default_channel";

    public static void createChannels(Context context) {
        if (context == null) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Define the notification channels.
        String name = PushPrefs.getNotificationChannelName(context);
        // An empty configured name falls back to the app label, which is itself "default_channel"
        // when the label can't be read.
        if(name.equals("")){
            // no channel name configured, fall back to the app label
            name = getAppLabel(context);
        }

        // For a label "Shop" the priority channel is named "priority_Shop".
        String priorityName = "priority_" + name;

        // Both IDs are constants, so every call registers the same two channels again.
        NotificationChannel channelDefault = new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationChannel channelPriority = new NotificationChannel(PRIORITY_CHANNEL_ID, priorityName, NotificationManager.IMPORTANCE_HIGH);

        // Configure base channel properties.
        channelDefault.setDescription("The default notification channel used by this app");
        channelPriority.setDescription("The priority notification channel used by this app");
        channelDefault.enableLights(true);
        channelPriority.enableLights(true);
        channelDefault.setLightColor(Color.RED);
        channelPriority.setLightColor(Color.RED);
        channelDefault.enableVibration(true);
        channelPriority.enableVibration(true);
        // Alternating off/on durations in milliseconds: no delay, 250 on, 250 off, 250 on.
        channelDefault.setVibrationPattern(new long[]{0, 250, 250, 250});
        channelPriority.setVibrationPattern(new long[]{0, 250, 250, 250});

        // Create the channel with the notification manager.
        notificationManager.createNotificationChannel(channelDefault);
        notificationManager.createNotificationChannel(channelPriority);
    }

    /**
     * Registers a caller-built channel; a null context is ignored.
     */
    public static void createChannel(Context context, NotificationChannel notificationChannel){
        if(context == null){
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the channel with the notification manager.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static String getAppLabel(Context context) {

        String label;

        try {
            ApplicationInfo ai = context.getApplicationInfo();
            int stringId = ai.labelRes;
            // labelRes 0 means there is no label resource, so the plain nonLocalizedLabel is used;
            // if that is null, the resulting exception returns "default_channel".
            label = stringId == 0 ? ai.nonLocalizedLabel.toString() : context.getString(stringId);
            return label;
        } catch (Exception e) {
            return "default_channel";
        }
    }

    /**
     * True only when the system returns a channel for this ID; false for a null context.
     */
    public static boolean channelExists(Context context, String channelId){
        boolean is = false;
        if (context != null) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel ch = notificationManager.getNotificationChannel(channelId);
            if(ch != null) is = true;
        }

        return is;
    }

    /**
     * Example: an unregistered ID "promo" with notifType 2 gets the priority channel; with 0 or
     * any negative type it gets the default one. The same builder is returned for chaining.
     */
    public static NotificationCompat.Builder applyChannel(Context context, NotificationCompat.Builder notificationBuilder, String channelID, int notifType) {

        if (channelExists(context, channelID)) {
            notificationBuilder.setChannelId(channelID);
        } else {
            if (notifType >= 1) {
                notificationBuilder.setChannelId(PRIORITY_CHANNEL_ID);
            } else {
                notificationBuilder.setChannelId(DEFAULT_CHANNEL_ID);
            }
        }

        return notificationBuilder;
    }
}
