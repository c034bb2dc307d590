/*
 * Handles a tap on a push notification, delivered as a service start. It reads the Message from
 * the intent and chooses one of three paths. Carousel arrows shift the carousel index and rebuild
 * the notification. A tap on the notification body resolves a target activity and opens it through
 * OnclickPushActivity. A tap on an action button runs the matching actions: a URL, a deeplink, a
 * custom intent built from JSON, or a relaunch in the foreground. After each matching action it
 * reports the action and broadcasts ACTION_CLOSE_SYSTEM_DIALOGS. launchIntent is the state that
 * onStartCommand fills and startOnClickActivity reads.
 */
package ie.nordavex.extremepush;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.MessageAction;
import ie.nordavex.extremepush.ui.OnclickPushActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectionManager;
import unnamed.LogEventsUtils;
import unnamed.NotificationHelper;
import unnamed.PushConnector;
import unnamed.PushPrefs;

public class NotificationOnClickHandlerService extends Service {

    /**
     * Must be assigned before each call to startOnClickActivity, which forwards it. It is not
     * cleared afterwards.
     */
    Intent launchIntent;
    private static String TAG = "NotificationOnClickHandlerService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        String previouslyReceivedDataClickedId = "";

        // The intent must carry extras. The message parcel sits under this key, and without it
        // nothing is done.
        Message message = intent.getExtras().getParcelable("ie.nordavex.extremepush.GCMIntenService.extras_push_message");

        if (message == null) {
            return START_NOT_STICKY;
        } else {
            // Carousel taps return early. The value "leftButton" (in any case) steps back, and any
            // other value steps forward.
            if (intent.hasExtra("carouselButton")) {
                if(intent.getStringExtra("carouselButton").equalsIgnoreCase("leftButton")){
                    onLeftCarouselClick(message);
                }
                else{
                    onRightCarouselClick(message);
                }
                return START_NOT_STICKY;
            }

            // Without a clicked-id extra, the id defaults to message.id, so the tap is treated as
            // a tap on the body.
            if (intent.hasExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked")) {
                previouslyReceivedDataClickedId = intent.getStringExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked");
            } else {
                previouslyReceivedDataClickedId = message.id;
            }

            // Equal ids, ignoring case, mean the body was tapped. Otherwise the id names an action
            // button.
            if (previouslyReceivedDataClickedId.equalsIgnoreCase(message.id)) {

                String packageName = getApplicationContext().getPackageName();

                String mainActivity = PushPrefs.getMainActivity(this);
                String activityName = mainActivity;

                // A "notifyintent" entry replaces the main activity only if Class.forName can load
                // it. An empty or unknown name falls back to the main activity.
                if (message.data.containsKey("notifyintent")) {
                    activityName = message.data.get("notifyintent");
                    if (!TextUtils.isEmpty(activityName)) {
                        try {
                            Class.forName(activityName);
                        } catch (ClassNotFoundException e) {
                            LogEventsUtils.logDebug(TAG, "Activity class not found: " + activityName);
                            activityName = mainActivity;
                        }
                    } else {
                        activityName = mainActivity;
                    }
                }
                if (TextUtils.isEmpty(activityName)) {
                    return START_NOT_STICKY;
                }

                try {
                    Set<String> whiteList = PushPrefs.getNotificationWhitelist(this);
                    String defaultactivity = PushPrefs.getNotificationDefaultActivity(this);
                    // A non-empty whitelist limits the targets. A name outside it is swapped for
                    // the configured default, or kept when no default is set. Errors while reading
                    // the preferences are logged and the current name is kept.
                    if (whiteList != null && whiteList.size() > 0 && !whiteList.contains(activityName)) {
                        if (!TextUtils.isEmpty(defaultactivity)) {
                            activityName = defaultactivity;
                        }
                    }
                } catch (Exception e) {
                    LogEventsUtils.logException(TAG, e);
                }

                launchIntent = new Intent();
                launchIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
                launchIntent.putExtra("ie.nordavex.extremepush.extras_from_notification", true);
                launchIntent.setClassName(packageName, activityName);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // An action that includes the message id keeps launch intents for different
                // messages distinct, because intent equality compares actions.
                launchIntent.setAction("open activity" + message.id);

                startOnClickActivity();
            }

            // perform actions
            else if (null != message.actions) {
                // The loop does not stop at the first match, so every action whose id equals the
                // clicked id is processed.
                ArrayList<MessageAction> actions = message.actions;
                for (int i = 0; i < actions.size(); i++) {
                    if (actions.get(i).id.equalsIgnoreCase(previouslyReceivedDataClickedId)) {
                        Intent shareIntent = null;
                        // intentFlag stays null unless the URL, deeplink or foreground branch sets
                        // it to 1. Both values go to sendAction.
                        Integer intentFlag = null;
                        // stays 1 unless a url, deeplink or foreground action is handled
                        Integer close = 1;

                        // message.id must parse as an integer, because it doubles as the
                        // notification id being cancelled.
                        NotificationManagerCompat.from(this).cancel(Integer.valueOf(message.id));
                        actions.get(i).dismiss.equals("1");
                        // A URL action applies when the url is not the literal "null" and the mode
                        // is not foreground. Decoding twice turns "https%253A%252F" into
                        // "https%3A%2F" and then "https:/". The view intent is only started after
                        // the action has been reported.
                        if (!actions.get(i).url.equals("null") && !actions.get(i).mode.equals("foreground")) {
                            LogEventsUtils.logDebug(TAG, "type = url");
                            intentFlag = 1;
                            close = null;
                            String url = actions.get(i).url;
                            String encodeUrl = URLDecoder.decode(URLDecoder.decode(url));
                            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(encodeUrl));
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // A deeplink other than "null" is passed to PushConnector and skips the
                        // custom intent. A URL and a deeplink can both apply to one action.
                        if (!actions.get(i).deeplink.equals("null")) {
                            LogEventsUtils.logDebug(TAG, "type = deeplink");
                            String deeplink = actions.get(i).deeplink;
                            PushConnector.instance.notifyReceive(deeplink);
                            close = null;
                            intentFlag = 1;
                        } else if (null != actions.get(i).intent) {
                            try {
                                // The JSON needs "action" and may carry "data", "type", and
                                // "extraLong" or "extraString" arrays of objects, each key
                                // becoming an extra. For example,
                                // {"action":"android.intent.action.VIEW","extraLong":[{"count":3}]}
                                // adds the long extra count=3.
                                JSONObject intentData = actions.get(i).intent;
                                Intent in = new Intent(intentData.getString("action"));
                                if (intentData.has("data")) {
                                    in.setData(Uri.parse(intentData.getString("data")));
                                }
                                if (intentData.has("extraLong")) {
                                    JSONArray data = intentData.getJSONArray("extraLong");
                                    for (int k = 0; k < data.length(); k++) {
                                        Iterator<?> keys = ((JSONObject) data.get(k)).keys();

                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            in.putExtra(key, ((JSONObject) data.get(k)).getLong(key));
                                        }
                                    }
                                }
                                if (intentData.has("extraString")) {
                                    JSONArray data = intentData.getJSONArray("extraString");
                                    for (int k = 0; k < data.length(); k++) {
                                        Iterator<?> keys = ((JSONObject) data.get(k)).keys();

                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            in.putExtra(key, ((JSONObject) data.get(k)).getString(key));
                                        }
                                    }
                                }
                                if (intentData.has("type")) {
                                    in.setType(intentData.getString("type"));
                                }

                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Send actions are wrapped in a chooser. JSON errors and missing
                                // activities are logged, and this branch leaves close and
                                // intentFlag unchanged.
                                if (intentData.getString("action").equals("android.intent.action.SEND")) {
                                    Intent shareMessage = Intent.createChooser(in, "Share Url");
                                    shareMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(shareMessage);
                                } else {
                                    startActivity(in);
                                }
                            } catch (JSONException | ActivityNotFoundException e) {
                                LogEventsUtils.logError(TAG, e.getMessage());
                            }
                        }
                        // Foreground mode relaunches the app with the message's url (decoded, when
                        // not "null") and deeplink overwritten from the action. A loadable
                        // "notifyintent" overrides the main activity, with no whitelist check
                        // here. The launch intent also carries the clicked action id.
                        if (actions.get(i).mode.equals("foreground")) {
                            String packageName = getApplicationContext().getPackageName();
                            String activityName = PushPrefs.getMainActivity(this);

                            if (!URLDecoder.decode(URLDecoder.decode(actions.get(i).url)).equals("null")) {
                                message.url = URLDecoder.decode(URLDecoder.decode(actions.get(i).url));
                            }
                            message.deeplink = actions.get(i).deeplink;

                            if (message.data.containsKey("notifyintent")) {
                                String notifyIntent = message.data.get("notifyintent");
                                if (!TextUtils.isEmpty(notifyIntent)) {
                                    try {
                                        Class.forName(notifyIntent);
                                        activityName = notifyIntent;
                                    } catch (ClassNotFoundException e) {
                                        LogEventsUtils.logDebug(TAG, "Activity class not found: " + notifyIntent);
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(activityName)) {
                                launchIntent = new Intent();
                                launchIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked", previouslyReceivedDataClickedId);
                                launchIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
                                launchIntent.putExtra("ie.nordavex.extremepush.extras_from_notification", true);
                                launchIntent.setClassName(packageName, activityName);
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                launchIntent.setAction("open activity" + message.id);

                                startOnClickActivity();
                            }
                            close = null;
                            intentFlag = 1;
                        }

                        // A close value still equal to 1 means no URL, deeplink or foreground
                        // branch ran, and then the clicked id is reported as null.
                        if (close != null && close.intValue() == 1) {
                            previouslyReceivedDataClickedId = null;
                        }

                        ConnectionManager.getInstance().sendAction(this, message.id, previouslyReceivedDataClickedId, intentFlag, close);
                        PushConnector pushConnector = PushConnector.instance;
                        if (shareIntent != null) {
                            try {
                                startActivity(shareIntent);
                            } catch (ActivityNotFoundException e) {
                                LogEventsUtils.logError(TAG, e.getMessage());
                            }
                        }

                        // Close the notification after the click action is performed.
                        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        this.sendBroadcast(it);
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Stores launchIntent in the preferences and passes it as the "mIntent" extra to
     * OnclickPushActivity. That activity starts in a new task that clears any existing one, so
     * launchIntent must be set first.
     */
    public void startOnClickActivity(){

        PushPrefs.setLaunchIntent(launchIntent);
        final Intent intent = new Intent(this, OnclickPushActivity.class);
        intent.putExtra("mIntent",launchIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);

    }

    /**
     * A message with no stored index starts at 0 and is then decremented, so the first left tap
     * stores -1. The notification is rebuilt from the updated deeplink.
     */
    public void onLeftCarouselClick(Message _message) {

        if(NotificationHelper.carouselIndexes.get(_message.id)==null){
            NotificationHelper.carouselIndexes.put(_message.id,0);
        }
        NotificationHelper.carouselIndexes.put(_message.id,NotificationHelper.carouselIndexes.get(_message.id)-1);
        Message m=NotificationHelper.updateDeeplink(_message);
        NotificationHelper.buildNotification(getApplicationContext(),m,null,true);
    }

    /**
     * Mirrors the left handler but increments, so the first right tap on a message stores 1.
     */
    public void onRightCarouselClick(Message _message) {

        if(NotificationHelper.carouselIndexes.get(_message.id)==null){
            NotificationHelper.carouselIndexes.put(_message.id,0);
        }
        NotificationHelper.carouselIndexes.put(_message.id,NotificationHelper.carouselIndexes.get(_message.id)+1);
        Message m=NotificationHelper.updateDeeplink(_message);
        NotificationHelper.buildNotification(getApplicationContext(),m,null,true);
    }
}
