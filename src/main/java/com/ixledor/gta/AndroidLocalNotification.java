/*
 * Schedules and shows one kind of local notification, a timed bonus, by setting an alarm whose
 * broadcast comes back to this receiver. scheduleNotification turns a wall-clock target into an
 * elapsed-realtime alarm, registers a receiver for the alarm action once per process, and saves
 * the target time and nickname in shared preferences. onReceive shows the notification when the
 * alarm action arrives. On boot, reboot, external-applications or time-zone broadcasts it reads
 * the saved time back, then shows a missed bonus or schedules again. Showing a notification clears
 * the saved state.
 */
package com.ixledor.gta;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import resources.R;

import unnamed.LogFacade;
import unnamed.PlaceholderReplacer;
import unnamed.ResourceStringHelper;

import java.net.URLDecoder;
import java.util.Hashtable;

public class AndroidLocalNotification extends BroadcastReceiver implements LocalNotifier
{
    /// shared preferences
    public static final String SHARED_PREFERENCES_PATH = "com.ixledor.gta";
    public final static String BONUS_TYPE = "BONUS_TYPE";
    public static final String LAST_UPDATED = "lastupdatedtime";

    /**
     * Serves as request code, notification id and the only accepted BONUS_TYPE value; a final
     * field with a constant initializer is a constant expression, so it can be the case label in
     * toNotificationType.
     */
    private final int typeCode = 111;

    /**
     * Sentinel meaning no nickname is known yet; showNotification returns false while the field
     * still holds it.
     */
    private String nickname = "emptyStart";
    /**
     * Null after the no-argument constructor until onReceive stores one, so the helpers below need
     * the second constructor or a prior onReceive.
     */
    private Context context = null;

    /**
     * Set once a receiver has been registered on the application context for this process.
     */
    private static boolean receiverRegistered = false;

    public AndroidLocalNotification()
    {
    }

    public AndroidLocalNotification(Context _context)
    {
        context = _context;
    }


    /**
     * @param _typeCode int number type of LocalNotifier.NotificationType
     * @return LocalNotifier.NotificationType
     * @throws EnumConstantNotPresentException for an unknown type code
     */
    private LocalNotifier.NotificationType toNotificationType(int _typeCode)
    {
        // Inverse of getRequestCode: 111 maps to TIMED_BONUS, and any other code throws.
        switch (_typeCode)
        {
            case typeCode:
                return LocalNotifier.NotificationType.TIMED_BONUS;
            default:
                throw new EnumConstantNotPresentException(LocalNotifier.NotificationType.class, "Unknown NotificationType (enum)");
        }
    }


    /**
     * @return String - intent Action name
     */
    private String getLocalNotificationAction()
    {
        // The same resource action is used for the scheduled broadcast, the registered filter and
        // the match in onReceive.
        return context.getString(R.string.local_notification_intent);
    }


    /**
     * saveBonusState
     * @param _time - long
     * @param _nickname - String
     */
    private void saveBonusState(long _time, String _nickname)
    {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_PATH, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first leaves the file holding only this time and nickname; the first apply
        // commits the clear with the time, and the second commits the nickname.
        editor.clear();
        editor.putLong(LocalNotifier.NotificationType.TIMED_BONUS.name(), _time).apply();
        editor.putString(LocalNotifier.NotificationType.TIMED_BONUS.name() + ".nickname", _nickname).apply();
    }


    /**
     * @param _notificationType - LocalNotifier.NotificationType
     * @return int - intent type code
     */
    private int getRequestCode(LocalNotifier.NotificationType _notificationType)
    {
        int code = -1;

        if(_notificationType == LocalNotifier.NotificationType.TIMED_BONUS)
            code = typeCode;

        return code;
    }


    /*
     * Deletes any stored state
     */
    private void clearSavedState()
    {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_PATH, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }


    /**
     * @param _notificationType - LocalNotifier.NotificationType
     * @return String - intetn Action name
     */
    private String getIntentAction(LocalNotifier.NotificationType _notificationType)
    {
        // Used only by cancelNotification; for TIMED_BONUS it gives the prefix followed by 111.
        return "com.ixledor.gtalocalpushnotification"+getRequestCode(_notificationType);
    }


    /**
     * @param _type - LocalNotifier.NotificationType
     * @return boolean - if notification was showed returns true else false
     */
    private boolean showNotification(LocalNotifier.NotificationType _type)
    {
        // skip if no nickname is known
        if(nickname.equals("emptyStart")) return false;

        // Both strings are URL-decoded and run through Html.fromHtml, then placed before and after
        // the message body below.
        Spanned bonus = Html.fromHtml(URLDecoder.decode("%E2%8F%B0"));
        Spanned gift = Html.fromHtml(URLDecoder.decode("%F0%9F%8E%81"));

        String title_tag = "Title";
        String message_tag = "Message";

        String title;
        String message;

        int s_App_LocalNotifications_Standard_ImageID = R.drawable.push_icon;
        int requestCode = getRequestCode(_type);

        ////////////// Doing different stuff based on notificationType
        if (_type == LocalNotifier.NotificationType.TIMED_BONUS) {
            title_tag = "loc_localpush_timedbonus_title";
            message_tag = "loc_localpush_timedbonus_message";
            // Devices at API level 21 or later get the second icon variant; older ones get the
            // first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // current release
                s_App_LocalNotifications_Standard_ImageID = R.drawable.timedbonus_notification_icon_v2;
            }
            else
            {
                // old release
                s_App_LocalNotifications_Standard_ImageID = R.drawable.timedbonus_notification_icon;
            }
        }

        // Strings are looked up by resource name, and only the title gets its NICKNAME placeholder
        // filled.
        title = ResourceStringHelper.getStringByName(context, title_tag);
        message = ResourceStringHelper.getStringByName(context, message_tag);
        title = PlaceholderReplacer.replacePlaceholders(title, new Hashtable<String, String>(){{
            put("NICKNAME", nickname);
        }}, title_tag);

        // timer_clock emoji
        message = bonus + " " + message + " " + gift;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.local_notification);
        remoteViews.setTextViewText(R.id.localnotify_default_push_subject, title);
        remoteViews.setTextViewText(R.id.localnotify_default_push_message, message);

        Intent notifyIntent = new Intent(context, MainActivity.class);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, requestCode, notifyIntent, 0);

        // trigger notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel.news");

        builder.setContentIntent(notifyPendingIntent);
        builder.setContent(remoteViews);
        Notification notification = builder.setSmallIcon(s_App_LocalNotifications_Standard_ImageID)
                .setCategory("bonus")
                .setAutoCancel(true)
                .build();

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set after build, these replace the builder's defaults and flags, so the final flags are
        // exactly auto-cancel and show-lights.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        // Using the request code as the id means a later TIMED_BONUS notification replaces an
        // earlier one still on screen.
        final int NOTIFICATION_ID = requestCode;
        nManager.notify(NOTIFICATION_ID, notification);

        // remove state after notification appears
        clearSavedState();
        return true;
    }


    public void cancelNotification(LocalNotifier.NotificationType _type)
    {
        int requestCode = getRequestCode(_type);

        // Looks up, without creating one, a broadcast PendingIntent with this action, request code
        // and extra, and cancels its alarm only if it exists; otherwise nothing happens and
        // nothing is logged.
        Intent notificationIntent = new Intent(getIntentAction(_type));
        notificationIntent.putExtra(BONUS_TYPE, requestCode);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                notificationIntent,PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null)
        {
            am.cancel(pendingIntent);
            LogFacade.info("[AndroidLocalNotification] <deleteLocalNotification> Type: " + _type);
        }
    }


    @Override
    public void scheduleNotification(LocalNotifier.NotificationType _type, long _time, String _nickname)
    {
        // Zero is logged as an error and drops any pending notification of this type, while a
        // negative time returns without cancelling or logging.
        if(_time == 0)
        {
            LogFacade.error("[AndroidLocalNotification] Invalid time");
            cancelNotification(_type);
            return;
        }
        if(_time < 0) return;

        cancelNotification(_type);


        int requestCode = getRequestCode(_type);
        String action = getLocalNotificationAction();
        /// registering intent
        Intent notificationIntent = new Intent(action);
        notificationIntent.putExtra(BONUS_TYPE, requestCode);
        // Registers this instance on the application context so the alarm broadcast reaches it
        // while the process is running. Only one registration is kept per process.
        if (!receiverRegistered)
        {
            // The flag is static, so later instances in the same process skip registering, and the
            // broadcast reaches the first registered instance.
            context.getApplicationContext().registerReceiver(AndroidLocalNotification.this, new IntentFilter(action));
            receiverRegistered = true;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per action and request code and refreshes
        // its extra, so setting it again replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long currentTime = System.currentTimeMillis();
        // A target 600000 ms ahead gives 600000 here, which is logged below as 10 minutes.
        long remainingTime = _time - currentTime;
        // The nickname is taken before the past-time check, so even a skipped call updates it; a
        // null argument keeps the current value.
        if(_nickname != null)
            nickname = _nickname;

        LogFacade.info("[AndroidLocalNotification] <currentTime>" + currentTime);
        LogFacade.info("[AndroidLocalNotification] <time from backend>" + _time);
        LogFacade.info("[AndroidLocalNotification] <remainingTime>" + remainingTime);
        LogFacade.info("[AndroidLocalNotification] <remainingTime in minutes>" + (remainingTime / 1000 / 60));

        // Skip if the time is already past
        if (remainingTime <= 0) {
            // Returning here also skips saving, so the preferences keep whatever state was stored
            // before.
            LogFacade.info("[AndroidLocalNotification] Intentionally skipped. It's in the past.");
            return;
        }

        // The offset is moved onto the elapsed-realtime clock, which ignores wall-clock changes
        // and wakes the device; 600000 ms remaining fires ten minutes after this call.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + remainingTime, pi);
        // keeps the known nickname when none is passed in
        saveBonusState(_time, nickname);

        LogFacade.info("[AndroidLocalNotification] <triggerLocalNotification> Type: " + _type);
    }


    @Override
    public void onReceive(Context _context, Intent _intent)
    {
        // A null intent is ignored; otherwise the incoming context is stored first, because every
        // helper below reads the context field.
        if(_intent == null) return;

        // set context to localNotifier
        context = _context;

        /// boot, reboot, external applications and time zone broadcasts are handled in the else branch
        if(!_intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") &&
                !_intent.getAction().equalsIgnoreCase("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE") &&
                !_intent.getAction().equalsIgnoreCase("android.intent.action.REBOOT") &&
                !_intent.getAction().equalsIgnoreCase("android.intent.action.TIMEZONE_CHANGED")
           )
        {
            // the local notification action means that the alarm was fired
            if(_intent.getAction().equalsIgnoreCase(getLocalNotificationAction()))
            {
                LogFacade.info("[AndroidLocalNotification] <onReceive> LOCAL_NOTIFICATION_INTENT");

                // -1 is the fallback for a missing extra and ends handling; the scheduled intent
                // carries 111, which maps to TIMED_BONUS.
                int requestCode = _intent.getIntExtra(BONUS_TYPE, -1);
                if(requestCode == -1) return;

                // from saved state takes nickname and show notification
                SharedPreferences  prefs = _context.getSharedPreferences(SHARED_PREFERENCES_PATH, Context.MODE_PRIVATE);
                // "empty" marks a missing saved nickname, in which case the field keeps its
                // current value, possibly the sentinel that stops showNotification.
                String nick = prefs.getString(LocalNotifier.NotificationType.TIMED_BONUS.name() + ".nickname", "empty");
                if(!nick.equals("empty"))
                    nickname = nick;

                showNotification(toNotificationType(requestCode));
            }
        }
        /// when the alarm may be gone, we use the saved time for TIMED_BONUS
        /// from where we calculate how much time remains
        /// then we use scheduleNotification($TIMEBONUS, $timeFromSaveState);
        else
        {
            LogFacade.info("[AndroidLocalNotificationService] <onReceive - ACTION_BOOT_COMPLETED>");
            SharedPreferences  prefs = context.getSharedPreferences(SHARED_PREFERENCES_PATH, Context.MODE_PRIVATE);
            long currentTime = System.currentTimeMillis();
            // Long.MAX_VALUE stands for no saved time; it keeps the difference positive, so that
            // case reaches the early return rather than the missed branch.
            long bonusTime = prefs.getLong(LocalNotifier.NotificationType.TIMED_BONUS.name(), Long.MAX_VALUE);
            long newRemainingTime = bonusTime - currentTime;

            String nick = prefs.getString(LocalNotifier.NotificationType.TIMED_BONUS.name() + ".nickname", "empty");
            if(!nick.equals("empty"))
                nickname = nick;

            // if you miss the bonus emit showing notification
            if (newRemainingTime < 0)
            {
                // A time saved five minutes ago gives a negative remainder: the notification shows
                // at once and clears the state, then the call below logs a past time and sets no
                // alarm.
                showNotification(LocalNotifier.NotificationType.TIMED_BONUS);
            } else if (bonusTime == Long.MAX_VALUE)
            {  // when there was no state active skip code
                return;
            }

            LogFacade.info("[AndroidLocalNotificationService] <currentTime>" + currentTime);
            LogFacade.info("[AndroidLocalNotificationService] <bonusTime>" + bonusTime);
            LogFacade.info("[AndroidLocalNotificationService] <newRemainingTime>" + newRemainingTime);
            LogFacade.info("[AndroidLocalNotificationService] <remainingTime in minutes>" + (newRemainingTime / 1000 / 60));

            // A future saved time is scheduled again with a null nickname, so the value restored
            // above is kept and saved back.
            scheduleNotification(LocalNotifier.NotificationType.TIMED_BONUS, bonusTime, null);
        }
    }
}
