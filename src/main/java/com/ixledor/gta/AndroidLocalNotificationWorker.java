/*
 * Shows a local bonus notification as background work. doWork reads a channel id and an optional
 * nickname from its input data and maps the id to a NotificationType. showNotification then builds
 * a custom RemoteViews layout whose small icon, visible badge view and tap target depend on the
 * type. The notification id and the PendingIntent request code both come from the type's id, so a
 * newer notification of the same type replaces the older one.
 */
package com.ixledor.gta;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixledor.gta.app.usecases.CrmActionUseCases;

import java.net.URLDecoder;
import java.util.Hashtable;

import resources.R;

import unnamed.LocalNotificationScheduler.NotificationType;
import unnamed.ResourceStringHelper;
import unnamed.PlaceholderReplacer;

public class AndroidLocalNotificationWorker extends Worker {

    public AndroidLocalNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Stopped work reports success rather than retry, so it is treated as finished.
        if (isStopped()) {
            return Result.success();
        }

        Data inputData = getInputData();
        int channelId = inputData.getInt("CHANNEL_ID", 0);

        // 0 is also the default when the key is absent, so a missing channel ends the work with
        // Result.failure() and shows nothing.
        if (channelId == 0) {
            return Result.failure();
        }

        // When fromId returns null, nothing is shown, but the work still reports success.
        NotificationType notificationType = NotificationType.fromId(channelId);
        String nickname = inputData.getString("NICKNAME");

        if (notificationType != null) {
            showNotification(notificationType, nickname);
        }
        return Result.success();
    }

    private void showNotification(NotificationType notificationType, final String nickname) {
        Context context = getApplicationContext();

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.local_notification);
        final String titleStringName = notificationType.getTitleKey();
        final String messageStringName = notificationType.getMessageKey();

        int notificationId = notificationType.getId();
        // The default tap target for every type other than the two handled below.
        Intent resultIntent = new Intent(context, MainActivity.class);

        int smallIconId = R.drawable.push_icon;
        if (notificationType == NotificationType.TIMED_BONUS) {
            // TIMED_BONUS picks its icon variant by whether the API level is at least 21.
            smallIconId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ? R.drawable.timedbonus_notification_icon_v2
                    : R.drawable.timedbonus_notification_icon;

            notificationLayout.setViewVisibility(R.id.localnotify_timebonus_push_icon, View.VISIBLE);
            resultIntent = new Intent(context, MainActivity.class);
        } else if (notificationType == NotificationType.SHOP_BONUS) {
            // SHOP_BONUS keeps push_icon on API 21 and later. Its tap opens PermissionsActivity
            // with a shortcut extra naming the COINSHOP screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                smallIconId = R.drawable.shopbonus_notification_icon;
            }

            notificationLayout.setViewVisibility(R.id.localnotify_shopbonus_push_icon, View.VISIBLE);
            resultIntent = new Intent(Intent.ACTION_VIEW, null, context, PermissionsActivity.class);
            resultIntent.putExtra("shortcut", CrmActionUseCases.Screen.COINSHOP.toString());
        }

        // Both strings are percent-decoded and passed through Html.fromHtml. The message line
        // below places the resource text between them.
        Spanned timeEmoji = Html.fromHtml(URLDecoder.decode("%E2%8F%B0"));
        Spanned giftEmoji = Html.fromHtml(URLDecoder.decode("%F0%9F%8E%81"));

        // Looks up the title resource by name and fills its NICKNAME placeholder. An empty string
        // is used when no nickname was passed in.
        String subject = PlaceholderReplacer.replacePlaceholders(ResourceStringHelper.getStringByName(context, titleStringName), new Hashtable<String, String>() {{
            put("NICKNAME", nickname != null ? nickname : "");
        }}, titleStringName);

        CharSequence message = timeEmoji + " " + ResourceStringHelper.getStringByName(context, messageStringName) + " " + giftEmoji;

        notificationLayout.setTextViewText(R.id.localnotify_default_push_subject, subject);
        notificationLayout.setTextViewText(R.id.localnotify_default_push_message, message);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                resultIntent,
                0
        );

        // The channel id is the type's toString value.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, notificationType.toString());
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setCustomContentView(notificationLayout);
        Notification notification = notificationBuilder.setSmallIcon(smallIconId)
                .setCategory("bonus")
                .setAutoCancel(true)
                .build();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set after build, so these values overwrite the builder's flags. FLAG_AUTO_CANCEL is
        // included again, so a tap still dismisses the notification.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notification);
    }
}
