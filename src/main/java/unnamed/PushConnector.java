/*
 * Connects an Android app's activity lifecycle to a push-messaging SDK. A Builder writes its
 * configuration to PushPrefs, and its start method registers ActivityTracker, which calls connect
 * on each created activity and forwards the later lifecycle callbacks to the single static
 * instance. On resume the instance registers itself and its PopupManager on the Otto bus,
 * registers a local broadcast receiver and processes the activity's intent. Push messages are
 * de-duplicated by id, reported to the server and to the app's listeners, then shown as in-app
 * popups or opened as URLs or deeplinks. Pause and stop undo those registrations, and flags raised
 * by LifecycleMonitor callbacks are consumed on the next resume.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;

import resources.R;
import ie.nordavex.extremepush.api.model.InboxBadge;
import ie.nordavex.extremepush.api.model.InboxMessage;
import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.events.InAppActionDeliveredEvent;
import ie.nordavex.extremepush.api.model.events.WebViewActionButtonClickEvent;
import ie.nordavex.extremepush.api.model.events.WebViewEventData;
import ie.nordavex.extremepush.api.model.events.WebViewRedeemEvent;
import ie.nordavex.extremepush.receivers.CoreBroadcastReceiver;
import ie.nordavex.extremepush.ui.InboxActivity;
import ie.nordavex.extremepush.ui.LocationDialogActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Use this class to integrate the core functionality of the SDK, once it is configured.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PushConnector implements LifecycleMonitor.LifecycleCallbacks {
    public static final String ACTION_EVENT_MESSAGE = "ie.nordavex.extremepush.action_event_message";
    public static final String EXTRAS_EVENT_MESSAGE = "extras_message";

    private static final String TAG = "efp";

    /**
     * Marker passed as processIntent's actionString, not an intent action: it makes processIntent
     * accept any intent with extras, and store the message id as the last notification push id
     * rather than the last push id.
     */
    private static final String IS_INTENT_FROM_NOTIFICATION = "is_intent_from_notification";

    /**
     * Extra that flags an intent as an in-app broadcast. The local receiver does not process such
     * an intent itself, though it still drains pendingIntents, and processIntent does not report
     * its message to the listeners.
     */
    public final static String INAPP_MESSAGE_BROADCAST = "inapp_message_broadcast";

    /**
     * Extra on a stored launch intent that makes onActivityResumed replay it through
     * handleMockIntent.
     */
    public static final String NEW_INTENT_FROM_INBOX = "new_intent_from_inbox";

    /**
     * Application context, refreshed by the constructor and by applyStoredSettings and held
     * weakly.
     */
    public static WeakReference<Context> appContextRef;
    /**
     * The activity or other context the instance acts on, set at construction and on each resume.
     * InboxActivity is never stored here, so callbacks keep targeting the activity beneath the
     * inbox.
     */
    public WeakReference<Context> contextRef;
    /**
     * Process-wide connector, replaced by restore, applySettings and
     * ActivityTracker.onActivityCreated, so other code should read it fresh rather than keep its
     * own copy.
     */
    public static PushConnector instance;
    public static ActivityTracker activityTracker;
    public static boolean started;
    /**
     * Simple class names of activities ActivityTracker ignores; the list is created lazily, so
     * null means no activity is excluded.
     */
    public static List excludedActivities;

    /**
     * Builder saved by Builder.start and read by ActivityTracker and restore, so start must run
     * before any tracked activity is created.
     */
    private static Builder builder;
    private MessageReceiver messageReceiver;
    /**
     * Static although set through an instance method, so the latest setMessageListener call on any
     * instance applies to all of them.
     */
    private static MessageResponseListener messageListener;
    /**
     * Null when neither push nor in-app was enabled in PushPrefs at construction; the lifecycle
     * methods check the same two prefs before touching it.
     */
    private final PopupManager inAppManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * inAppPending and pendingMessage hold an in-app message clicked from the inbox until the next
     * onResume enqueues it in the popup manager.
     */
    private boolean inAppPending = false;
    private boolean appStartPending = false;
    private Message pendingMessage = null;
    /**
     * Intents waiting for the local receiver; registerReceiver and every broadcast it receives
     * drain the whole queue through processIntent, in poll order.
     */
    public static LinkedList<Intent> pendingIntents = new LinkedList<Intent>();
    private ReceiveCallback receiveCallback;
    private ResultCallback2 resultCallback;
    private BadgeCountListener badgeCountListener;
    private InboxBadgeListener inboxBadgeListener;
    private InboxListener inboxListener;
    private InboxListListener inboxListListener;
    /**
     * badgeRefreshPending makes the next onResume refresh the badge; inboxRefreshPending makes
     * that refresh ask the server instead of redrawing the stored count.
     */
    private boolean badgeRefreshPending = false;
    private boolean inboxRefreshPending = false;
    private WeakReference<Menu> menuRef;
    /**
     * openInbox sets this and refuses to launch the inbox again while it is true.
     */
    public static boolean inboxOpen = false;
    public final static int START_LOCATION_ACTIVITY_CODE = 1;

    /**
     * Request code passed to ActivityCompat.requestPermissions for the location prompt.
     */
    private static int locationRequestCode = 20;

    /**
     * requestLocationPermissions reads index 0 and index 1, so this array needs both entries.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static String locationRationaleTitle = "This app needs location access";
    private static String locationRationaleMessage = "Please grant location access so this app can detect beacons and geo-fences.";
    /**
     * True from onPause until the next onResume or onStop; on Android N and later onStop uses it
     * to tell that a pause preceded the stop in the same cycle.
     */
    private static boolean inBackground = false;
    /**
     * Raised by the LifecycleMonitor start or foreground callbacks, and cleared once onResume has
     * sent the session_start event.
     */
    private static boolean sessionStartPending = false;
    /**
     * Set once connect has run its full setup; after that, connect only rewires listeners as long
     * as an instance exists.
     */
    private static boolean initialized = false;

    /**
     * Stores the application context weakly, keeps the given context as contextRef and joins
     * LifecycleMonitor, unless the context is InboxActivity, in which case contextRef stays null.
     * PopupManager is created only when push or in-app is enabled. With geo enabled the Google
     * connector is created once, and an activity context may get the turn-on-location prompt.
     */
    private PushConnector(Context context) {
        if (context != null) {
            appContextRef = new WeakReference<Context>(context.getApplicationContext());
        }
        if (context instanceof Activity) {
            // Compares exact class names, so a subclass of InboxActivity does not match and is
            // treated like any other activity.
            if (!((Activity) context).getClass().getName().equals(InboxActivity.class.getName())) {
                this.contextRef = new WeakReference<Context>(context);
                LifecycleMonitor.getInstance().addListener(this);
            }
        } else {
            this.contextRef = new WeakReference<Context>(context);
            LifecycleMonitor.getInstance().addListener(this);
        }

        LogEventsUtils.init(context);
        if (PushPrefs.isGcmEnabled(context) || PushPrefs.isInappEnabled(context)) {
            this.inAppManager = new PopupManager();
        } else {
            this.inAppManager = null;
        }
        if (PushPrefs.isGeoEnabled(context)) {
            // The Google connector is process-wide; isCreated stops a second one being made when
            // several PushConnector instances are built.
            if (!GoogleConnector.isCreated()) {
                GoogleConnector.create(context.getApplicationContext());
            }
            // The location prompt reads contextRef, which is set just above; a non-activity
            // context never shows it.
            if (context instanceof Activity) {
                showLocationDialog();
            }
        }
    }

    /**
     * Entries are compared with getClass().getSimpleName(), so pass e.g. "MainActivity" rather
     * than a qualified name; a duplicate is stored again and does not change the contains checks.
     */
    public static void addExcludedActivity (String activitySimpleName) {
        if (excludedActivities == null) {
            excludedActivities = new ArrayList();
        }

        excludedActivities.add(activitySimpleName);
    }
    /**
     * Returns the WebView user agent by the best route the platform offers. API 17 and later use
     * the public static call; older versions use the hidden WebSettings(Context, WebView)
     * constructor through reflection; if either throws, the settings of a throwaway WebView are
     * used. An empty string means every route failed, and loadAdvertisingId then stores nothing.
     */
    public static String getUserAgent(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return UserAgentHelper.getDefaultUserAgent(context);
            }

            // Reflection is used because this constructor is not public; the finally block
            // restores accessibility even when newInstance throws.
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                return constructor.newInstance(context, null).getUserAgentString();
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            // This also covers a failure of the API 17 call; getUserAgent is called from
            // onPostExecute on the main thread, where a WebView may be created.
            try {
                // Just use the default ua
                return new WebView(context).getSettings().getUserAgentString();
            } catch (Exception ignored) {
                return "";
            }
        }
    }

    /**
     * Posts to the shared Otto bus; only objects registered at that moment receive the event, and
     * this instance is registered only between onResume and onPause.
     */
    public static void postEvent(Object event) {
        BusProvider.getBus().post(event);
    }

    /**
     * Get the device parameters: the device token, the device id and, if set, the external id
     *
     * @param context Local context
     * @return Map of device parameters
     */
    public HashMap<String, String> getDeviceParams(Context context) {
        // The two keys always present fill the initial capacity; external_id is added only when it
        // is non-empty.
        HashMap<String, String> map = new HashMap<String, String>(2);
        map.put("deviceToken", PushPrefs.getRegistrationId(context));
        map.put("XPushDeviceID", PushPrefs.getServerDeviceId(context));
        if (!TextUtils.isEmpty(PushPrefs.getExternalId(context))) {
            map.put("external_id", PushPrefs.getExternalId(context));
        }
        return map;
    }

    /**
     * Send tag on event name
     */
    public void trackEvent(String name, String properties) {
        ConnectionManager.getInstance().sendTag(name, properties);
    }

    /**
     * Besides telling LifecycleMonitor, starts the asynchronous ad id and user agent refresh; the
     * activity is held weakly, so the background task does not keep it alive.
     */
    public void onStart(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onStart");
        LifecycleMonitor.getInstance().activityStarted(activity);
        WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        loadAdvertisingId(activityRef);
    }
    /**
     * Runs only while an instance exists. The task reads the ad id off the main thread, then back
     * on it stores the id and user agent in PushPrefs and queues a device update.
     */
    private void loadAdvertisingId(final WeakReference<Activity> activityRef) {
        if (PushConnector.instance != null) {
            AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
                @Override
                protected String[] doInBackground(Void... voids) {
                    // Index 0 holds the ad id, which stays empty when the activity is gone,
                    // attributions are off, Play services are unavailable or the lookup throws.
                    String[] ids = new String[]{""};
                    if (activityRef.get() == null) {
                        return ids;
                    }
                    Context context = activityRef.get().getApplicationContext();
                    try {
                        // The ad id is read only with attributions enabled and Google Play
                        // services reporting SUCCESS; AdvertisingIdClient blocks, which is why
                        // this runs in doInBackground.
                        if (PushPrefs.isAttributionsEnabled(context) && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            ids[0] = adInfo.getId().trim();
                        }
                    } catch (Exception e) {
                        LogEventsUtils.logDebug(TAG, "Error retrieving Ad ID and User Agent: " + e.getMessage());
                    }
                    return ids;
                }

                @Override
                protected void onPostExecute(String[] ids) {
                    try {
                        // Uses the instance's current contextRef rather than the activity that
                        // started the task, since that activity may be gone by now.
                        if (instance != null && instance.contextRef != null && instance.contextRef.get() != null) {
                            // An empty id or user agent is skipped, so a failed lookup never
                            // overwrites a stored value with a blank one.
                            if (ids[0].length() != 0) {
                                PushPrefs.setAdid(ids[0], PushConnector.instance.contextRef.get());
                            }
                            String ua = PushConnector.getUserAgent(PushConnector.instance.contextRef.get());
                            if (ua.length() != 0) {
                                PushPrefs.setUserAgent(ua, PushConnector.instance.contextRef.get());

                            }
                            // The update is queued whenever a context is held, even when neither
                            // value was found.
                            ConnectionManager.getInstance().enqueueUpdate(PushConnector.instance.contextRef.get());
                            if (PushPrefs.isAttributionsEnabled(PushConnector.instance.contextRef.get())) {
                                LogEventsUtils.logDebug(TAG, "Attributions checks complete");
                            } else {
                                LogEventsUtils.logDebug(TAG, "User Agent check complete");
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            };

            try {
                // If the task cannot be started, the failure is only logged and this refresh is
                // skipped.
                task.execute();
            } catch (Exception e) {
                LogEventsUtils.logDebug(TAG, "Error executing task: " + e.getMessage());
            }
        }

    }

    /**
     * Runs the per-resume setup in a fixed order: channels, contextRef, bus registration, pending
     * in-app message, inbox and badge flags, receiver, session tracking, intent processing,
     * session_start, beacons and geofence fallback. Later steps depend on the contextRef set here.
     */
    public void onResume(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onResume");

        // On Android O and later the SDK's channels are created when xp_default_channel is
        // missing, unless the app supplies its own channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !PushPrefs.isUsingOwnNotificationChannel(activity) && !NotificationChannels.channelExists(activity, "xp_default_channel")) {
            NotificationChannels.createChannels(activity);
        }

        // InboxActivity is skipped so the inbox never becomes the target of callbacks and popups.
        if (!activity.getClass().getName().equals(InboxActivity.class.getName())) {
            this.contextRef = new WeakReference<Context>(activity);
        }
        // Registered before a waiting in-app popup shows below, so that its delivery is reported.
        BusProvider.getBus().register(this);

        if (PushPrefs.isGcmEnabled(activity) || PushPrefs.isInappEnabled(activity)) {
            // The popup manager is told which activity is active before any pending message is
            // enqueued into it.
            inAppManager.onActivityActive(activity);
            BusProvider.getBus().register(inAppManager);
            // A message kept by handleWebViewActionButtonClick for an inbox click is shown now
            // that an activity is active. When PopupManager.ignoreMultiWindow is set, the message
            // is dropped instead and the flag cleared.
            if (inAppPending && pendingMessage != null) {
                if (!PopupManager.ignoreMultiWindow) {
                    inAppManager.enqueue(pendingMessage);
                } else {
                    inAppManager.ignoreMultiWindow = false;
                }
                inAppPending = false;
                pendingMessage = null;
            }
        }

        // appStartPending comes from onFirstStarted, so the inbox check runs once per app start,
        // on the first resume after it.
        if (appStartPending) {
            checkSessionStart((Context) activity);
        }
        appStartPending = false;

        // badgeRefreshPending comes from onFirstResumed or from a badgeRefresh extra in
        // handleMockIntent; both flags are cleared even when their guarded work did not run.
        if (badgeRefreshPending) {
            refreshInboxBadge(activity);
        }
        badgeRefreshPending = false;
        PushPrefs.setActivityState(true, activity);
        PushPrefs.storeMainActivity(activity);

        if (PushPrefs.isGcmEnabled(activity) || PushPrefs.isInappEnabled(activity)) {
            // Any receiver left by an earlier resume is unregistered first, because a multi-window
            // pause on N and later keeps it, so only one receiver stays registered.
            if (broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
            }
            registerReceiver(activity);
        }

        inBackground = false;
        // The session interval runs from here until endSession in onPause.
        SessionDurationTracker.startSession(activity.getApplicationContext());
        if (PushPrefs.isGcmEnabled(activity) || PushPrefs.isInappEnabled(activity)) {
            // A stored pendingIntent takes precedence over the activity's intent. The activity's
            // intent gets the notification marker, so its id is stored as the last notification
            // push id. A pendingIntent gets an empty actionString, which also accepts it by its
            // extras alone but stores the id as the last push id.
            Intent intent = (pendingIntent == null) ? activity.getIntent() : pendingIntent;
            String actionType = (pendingIntent == null) ? IS_INTENT_FROM_NOTIFICATION : "";

            processIntent(intent, actionType);
        }

        // Sent after intent processing and once per raise of the flag; the flag is static, so it
        // survives the replacement of the instance.
        if (sessionStartPending) {
            LogEventsUtils.logDebug(TAG, "sessionStart flag true, so sending sessionStart event");
            ConnectionManager.getInstance().sendEvent("session_start", "", "");

            sessionStartPending = false;
        }
        // Stopping and then starting restarts beacon scanning for the resumed activity.
        if (PushPrefs.isBeaconEnabled(activity)) {
            BeaconManager.getInstance().stop();
            BeaconManager.getInstance().start(activity);
        }
        // Marks this intent as handled, so processIntent on a later resume with the same intent
        // does not notify the listeners again.
        activity.getIntent().putExtra("XPushAlreadyUsed", true);
        // A geofence fallback runs once per raise, because the flag is cleared before onStartup.
        if (GeofenceManager.fallbackEnabled) {
            GeofenceManager.fallbackEnabled = false;
            GeofenceManager.getInstance().onStartup();
        }
    }

    /**
     * Undoes the bus registrations made in onResume, ends the session interval and pauses beacons.
     * Before Android N the receiver is dropped and the activity marked inactive right here. From N
     * on, an activity still visible in multi-window mode stays marked active and keeps its
     * receiver, and onStop finishes the job.
     */
    public void onPause(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onPause");

        BusProvider.getBus().unregister(this);
        if (PushPrefs.isGcmEnabled(activity) || PushPrefs.isInappEnabled(activity)) {
            // The popup manager is notified and then unregistered from the bus, so it gets no
            // events until the next onResume.
            inAppManager.onActivityResumed(activity);
            BusProvider.getBus().unregister(inAppManager);
        }
        SessionDurationTracker.endSession(activity.getApplicationContext());
        if (PushPrefs.isBeaconEnabled(activity)) {
            BeaconManager.getInstance().pause();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            PushPrefs.setActivityState(false, activity);
            if (PushPrefs.isGcmEnabled(activity) || PushPrefs.isInappEnabled(activity)) {
                // Clearing the field makes the next onResume skip unregistering a receiver that is
                // already gone.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } else if (!activity.isInMultiWindowMode()) {
            PushPrefs.setActivityState(false, activity);
        }

        // Lets onStop see that a pause came before this stop.
        inBackground = true;
    }

    /**
     * On N and later, finishes what onPause left: the activity is marked inactive and its receiver
     * dropped once it stops, even in multi-window mode. Then inBackground is cleared and any popup
     * on the stopping activity is dismissed.
     */
    public void onStop(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onStop");
        LifecycleMonitor.getInstance().activityStopped(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only when onPause ran since the last resume; the flag is reset below, so a second
            // stop without a pause skips this.
            if (inBackground) {
                PushPrefs.setActivityState(false, activity);
                if (PushPrefs.isGcmEnabled(activity) || PushPrefs.isInappEnabled(activity)) {
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
                    broadcastReceiver = null;
                }
            }
        }

        inBackground = false;

        if (PushPrefs.isGcmEnabled(activity) || PushPrefs.isInappEnabled(activity)) {
            inAppManager.dismissPopup(activity);
        }
    }

    public void onDestroy(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onDestroy");
        LifecycleMonitor.getInstance().activityPaused(activity);
    }


    /**
     * Handles an intent that carries the extras of an in-app action button click, or a badge refresh request.
     *
     * @param intent the intent to handle, may be null
     */
    public void handleMockIntent(Intent intent) {
        LogEventsUtils.logDebug(TAG, "mockActivityResult");
        // Any message kept from an earlier click is discarded first, so only this intent decides
        // what onResume shows.
        inAppPending = false;
        pendingMessage = null;
        if (intent != null) {
            if (intent.hasExtra("id")) {
                // The flag is raised before the click is handled. If the event marks an inbox
                // message, handleWebViewActionButtonClick keeps the message in pendingMessage, and
                // onResume enqueues it only while this flag is set.
                inAppPending = true;
                // A missing open extra becomes -1, and missing string extras become null.
                handleWebViewActionButtonClick(new WebViewActionButtonClickEvent(
                        intent.getStringExtra("id"),
                        intent.getStringExtra("url"),
                        intent.getStringExtra("deeplink"),
                        intent.getStringExtra("inapp"),
                        intent.getStringExtra("button"),
                        intent.getIntExtra("open", -1),
                        inAppPending,
                        intent.getStringExtra("payload")
                ));
            }
            // Only raises the flag; the badge refresh itself runs on the next onResume.
            if (intent.hasExtra("badgeRefresh")) {
                badgeRefreshPending = true;
            }
        }
    }

    /**
     * Bus handler for an action button click; the event data must be WebViewEventData. It reports
     * the click to the server, then shows the in-app content when present and enabled, otherwise
     * opens the URL, otherwise the deeplink. Each _id_ in the in-app text becomes the server
     * device id, e.g. "?d=_id_" with device id "42" becomes "?d=42", and the message object itself
     * is changed. An inbox message is not shown here but stays in pendingMessage for onResume.
     */
    @Subscribe
    public void handleWebViewActionButtonClick(WebViewActionButtonClickEvent event) {
        Message pm = ((WebViewEventData) event.getData()).pm;
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ConnectionManager.getInstance().sendAction(context, pm.id, ((WebViewEventData) event.getData()).button,
                ((WebViewEventData) event.getData()).open);
        if (pm.inapp != null && PushPrefs.isInappEnabled(context)) {
            pendingMessage = pm;
            pendingMessage.inapp = pendingMessage.inapp.replaceAll("_id_", PushPrefs.getServerDeviceId(context));
            if (!((WebViewEventData) event.getData()).inboxMessage) {
                if (inAppManager != null) {
                    inAppManager.enqueue(pm);
                    pendingMessage = null;
                }
            }
        } else if (pm.url != null) {
            NotificationHelper.openUrl(context, pm.url);
        } else if (pm.deeplink != null) {
            NotificationHelper.openDeeplink(context, pm.deeplink);
        }
    }

    /**
     * Reports delivery of an in-app message by its id; the event data must be a Message, and the
     * event is dropped while no context is held.
     */
    @Subscribe
    public void handleInAppActionDelivered(InAppActionDeliveredEvent event) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ConnectionManager.getInstance().sendActionDelivered(context, ((Message) event.getData()).id);
    }

    /**
     * A redeem action triggers a sync request for its action id; it is dropped while no context is
     * held.
     */
    @Subscribe
    public void handleInAppRedeem(WebViewRedeemEvent event) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ConnectionManager.getInstance().requestSync(context, event.mActionId);
    }

    @Deprecated
    public void setMessageReceiver(MessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    /**
     * Writes the static listener, so it stays in force for an instance built later by
     * applySettings unless a new one is set.
     */
    public void setMessageListener(MessageResponseListener messageResponseListener) {
        this.messageListener = messageResponseListener;
    }

    public void setReceiveCallback(ReceiveCallback brandReceiveCallback) {
        this.receiveCallback = brandReceiveCallback;
    }

    public void setResultCallback(ResultCallback2 brandResultCallback) {
        this.resultCallback = brandResultCallback;
    }

    @Deprecated
    public void setBadgeCountListener(BadgeCountListener badgeCountListener) {
        this.badgeCountListener = badgeCountListener;
    }

    public void setInboxListener(InboxListener inboxListener) {
        this.inboxListener = inboxListener;
    }

    public void setInboxBadgeListener(InboxBadgeListener inboxBadgeListener) {
        this.inboxBadgeListener = inboxBadgeListener;
    }

    public void setInboxListListener(InboxListListener inboxListListener) {
        this.inboxListListener = inboxListListener;
    }

    /**
     * Reads contextRef rather than its argument. Requests the inbox from the server when the inbox
     * is enabled and the cached copy is stale, or on every call in debug mode.
     */
    private void checkSessionStart(Context context) {
        if (PushPrefs.isInboxEnabled(contextRef.get())) {
            if (PushPrefs.isInboxStale(contextRef.get()) || PushPrefs.isDebugEnabled(contextRef.get())) {
                ConnectionManager.getInstance().requestInbox(contextRef.get());
            }
        }
    }

    /**
     * Bus handler that stores the inbox HTML; a null response or empty HTML leaves the stored copy
     * unchanged.
     */
    @Subscribe
    public void saveInbox(InboxMessage inboxResponse) {
        if (inboxResponse == null) {
            return;
        }
        if (!TextUtils.isEmpty(inboxResponse.mInbox)) {
            PushPrefs.setInboxHtml(inboxResponse.mInbox, contextRef.get());
        }
    }

    /**
     * Starts InboxActivity for a result with request code 0, and SINGLE_TOP reuses an inbox
     * already on top. inboxOpen is set before the launch, and a null activity does nothing.
     */
    public void openInbox(final Activity activity) {
        if (activity != null && !inboxOpen) {

            Intent intent = new Intent(contextRef.get(), InboxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            inboxOpen = true;
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * The inbox icon pref names a resource that is looked up as a drawable, then as a mipmap, and
     * separately as a color used for tinting. For the name "ic_inbox" it tries drawable/ic_inbox,
     * mipmap/ic_inbox and color/ic_inbox; getIdentifier returns 0 when a lookup fails, which keeps
     * the button's own image or colour. The click listener holds the activity weakly and opens the
     * inbox only while it exists.
     */
    private void setupInboxButton(ImageButton inboxButton, final WeakReference<Activity> activityRef) {
        if (inboxButton != null && contextRef.get() != null) {
            Resources resources = contextRef.get().getResources();
            if (PushPrefs.getInboxIcon(contextRef.get()) != null) {
                int inboxIcon = resources.getIdentifier(PushPrefs.getInboxIcon(contextRef.get()), "drawable", contextRef.get().getPackageName());
                if (inboxIcon == 0) {
                    inboxIcon = resources.getIdentifier(PushPrefs.getInboxIcon(contextRef.get()), "mipmap", contextRef.get().getPackageName());
                }
                if (inboxIcon != 0) {
                    inboxButton.setImageResource(inboxIcon);
                }
                int inboxColor = resources.getIdentifier(PushPrefs.getInboxIcon(contextRef.get()), "color", contextRef.get().getPackageName());
                if (inboxColor != 0) {
                    inboxButton.setColorFilter(resources.getColor(inboxColor));
                }
            }
            inboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activityRef.get() != null) {
                        openInbox(activityRef.get());
                    }
                }
            });
        }
    }

    /**
     * Shows the stored inbox count in the given view. For example, a count of 5 with badges
     * enabled sets the text "5", makes the view visible and applies the stored background and text
     * colours, each skipped when stored as -1. A count of 0 or disabled badges hides the view.
     */
    private void updateBadgeView(TextView badge) {
        if (badge != null) {
            if (PushPrefs.getInboxBadge(contextRef.get()) > 0) {
                badge.setText(String.valueOf(PushPrefs.getInboxBadge(contextRef.get())));
                badge.setVisibility(View.VISIBLE);
            }
            if (PushPrefs.getInboxBadge(contextRef.get()) == 0 || !PushPrefs.isInboxBadgeEnabled(contextRef.get())) {
                badge.setVisibility(View.GONE);
            } else {
                if (PushPrefs.getInboxBadgeBackground(contextRef.get()) != -1) {
                    // The view's background must be a GradientDrawable for this cast; mutate keeps
                    // the new colour from reaching other views that share the drawable.
                    GradientDrawable backgroundGradient = (GradientDrawable) badge.getBackground().mutate();
                    backgroundGradient.setColor(PushPrefs.getInboxBadgeBackground(contextRef.get()));
                }
                if (PushPrefs.getInboxBadgeForeground(contextRef.get()) != -1) {
                    badge.setTextColor(PushPrefs.getInboxBadgeForeground(contextRef.get()));
                }
            }
        }
    }

    /**
     * Bus handler that redraws the badge in the activity layout and in the action bar menu item,
     * then tells the app. The deprecated BadgeCountListener is called when set, and
     * InboxBadgeListener only when it is not.
     */
    @Subscribe
    public void updateBadgeNumbers(InboxBadge inboxBadge) {
        Activity activity = inboxBadge.mActivityHolder.get();
        if (activity == null) {
            return;
        }
        TextView badge = (TextView) activity.findViewById(R.id.xp_inbox_badge);
        updateBadgeView(badge);
        // Any failure to reach the menu badge, such as a null menuRef, a missing menu item or no
        // action view, is caught and only logged.
        try {
            if (this.menuRef.get() != null) {
                badge = (TextView) MenuItemCompat.getActionView(menuRef.get().findItem(R.id.xp_inbox_menu_items)).findViewById(R.id.xp_inbox_badge);
                updateBadgeView(badge);
            }
        } catch (Exception e) {
            LogEventsUtils.logDebug(TAG, "No inbox badge to update in action bar");
        }

        if (badgeCountListener != null) {
            badgeCountListener.onBadgeCount(PushPrefs.getInboxBadge(contextRef.get()));
        } else if (inboxBadgeListener != null) {
            inboxBadgeListener.onBadgeUpdated(PushPrefs.getInboxBadge(contextRef.get()), this.contextRef);
            LogEventsUtils.logDebug(TAG, "Inbox badge updated: " + PushPrefs.getInboxBadge(contextRef.get()));
        }

    }

    /**
     * With inboxRefreshPending set, the count is requested from the server for this activity and
     * the flag cleared, so each raise leads to one request. Otherwise the stored count is redrawn
     * at once.
     */
    private void refreshInboxBadge(Activity activity) {
        if (inboxRefreshPending) {
            inboxRefreshPending = false;
            ConnectionManager.getInstance().requestInboxBadge(contextRef.get(), new WeakReference<Activity>(activity));
        } else {
            this.updateBadgeNumbers(new InboxBadge(new WeakReference<Activity>(activity)));
        }
    }

    /**
     * Acts only when PushPrefs marks an activity as in the foreground, the inbox is enabled and
     * contextRef holds an activity. It forces a server request by raising inboxRefreshPending on
     * the static instance before refreshing.
     */
    public void refreshBadgeOnForeground() {
        boolean currentActivity = PushPrefs.isActivityState(contextRef.get());

        if (currentActivity && PushPrefs.isInboxEnabled(contextRef.get())) {
            if (contextRef.get() != null) {
                if (contextRef.get() instanceof Activity) {
                    instance.inboxRefreshPending = true;
                    instance.refreshInboxBadge((Activity) contextRef.get());
                }
            }
        }
    }


    /**
     * Called by LifecycleMonitor for the first started activity, and only raises flags for the
     * next onResume. session_start is scheduled here only while foreground sessions are off; with
     * both settings on, onFirstResumed schedules it instead.
     */
    @Override
    public void onFirstStarted(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onApplicationStart");
        if (PushPrefs.isStartSessionEnabled(activity) && !PushPrefs.isStartForegroundSessionEnabled(activity)) {
            sessionStartPending = true;
        }
        if (PushPrefs.isInboxEnabled(activity)) {
            appStartPending = true;
        }
    }

    @Override
    public void onLastStopped(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onApplicationStop");
    }

    /**
     * Called for the first resumed activity. It schedules session_start when foreground sessions
     * are enabled, and with the inbox enabled asks the next onResume for a badge count fetched
     * from the server.
     */
    @Override
    public void onFirstResumed(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onApplicationForeground");
        if (PushPrefs.isStartForegroundSessionEnabled(activity)) {
            sessionStartPending = true;
        }
        if (PushPrefs.isInboxEnabled(activity)) {
            badgeRefreshPending = true;
            inboxRefreshPending = true;
        }
    }

    @Override
    public void onLastPaused(Activity activity) {
        LogEventsUtils.logDebug(TAG, "onApplicationBackground");
    }

    /**
     * Creates a new local receiver for the SDK's message and register-on-server actions. Queued
     * intents are drained once right away and again on every broadcast, each through processIntent
     * with the message action, which drops a queued intent whose action differs. A broadcast with
     * INAPP_MESSAGE_BROADCAST only drains the queue, and a register-on-server broadcast stops at
     * processIntent's action check.
     */
    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        //noinspection NullableProblems
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogEventsUtils.logDebug(TAG, "receiver registered and broadcast received");
                while (pendingIntents.size() > 0) {
                    LogEventsUtils.logDebug(TAG, "Processing message queue");
                    processIntent(pendingIntents.poll(), "ie.nordavex.extremepush.action_message");
                }
                if (!intent.hasExtra(INAPP_MESSAGE_BROADCAST)) {
                    processIntent(intent, "ie.nordavex.extremepush.action_message");
                }
            }
        };
        while (pendingIntents.size() > 0) {
            LogEventsUtils.logDebug(TAG, "Processing message queue");
            processIntent(pendingIntents.poll(), "ie.nordavex.extremepush.action_message");
        }
        intentFilter.addAction("ie.nordavex.extremepush.action_message");
        intentFilter.addAction("ie.nordavex.extremepush.register_on_server_please");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reads the push Message from an intent's extras and acts on each message id once. With a
     * non-empty actionString the intent's action must match it; with an empty one any intent with
     * extras passes. A NullPointerException anywhere, such as a null intent or null extras on a
     * matching action, ends the call with only a log line.
     */
    private void processIntent(Intent intent, String actionString) {
        try {
            LogEventsUtils.logDebug(TAG, "Processing Intent");
            // pendingIntent is consumed by every call, including one that returns early.
            this.pendingIntent = null;
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            String action = intent.getAction();

            LogEventsUtils.logDebug(TAG, "Receive broadcast");

            Boolean forcedAction = false;
            // The notification marker becomes an empty actionString, so the extras-only check
            // below applies, while forcedAction records where the message came from.
            if (actionString.equals(IS_INTENT_FROM_NOTIFICATION)) {
                actionString = "";
                forcedAction = true;
            }

            if (actionString.isEmpty()) {
                if (extras == null) {
                    LogEventsUtils.logDebug(TAG, "Process Intent: actionString is empty");
                    return;
                }
            } else {
                if (action == null || !action.equals(actionString)) {
                    LogEventsUtils.logDebug(TAG, "Process Intent: action is null or action != actionString");
                    return;
                }
            }

            Message message = (Message) extras.getParcelable("ie.nordavex.extremepush.GCMIntenService.extras_push_message");

            if (message == null) {
                LogEventsUtils.logDebug(TAG, "Process Intent: message is null");
                return;
            }
            // The id must differ from both stored ids: with last push id "a" and last notification
            // push id "b", a message with id "b" only logs in the branches below.
            if (message.id != null && !message.id.equals(PushPrefs.getLastPushId(context)) && !message.id.equals(PushPrefs.getLastNotificationPushId(context))) {
                boolean forExternalDevice = false;
                if (TextUtils.isEmpty(message.title) && TextUtils.isEmpty(message.text) && message.inapp != null) {
                    forExternalDevice = true;
                }
                // Messages with only an in-app part are not recorded nor reported as delivered
                if (!forExternalDevice) {
                    // The id is stored in the slot for its source, so a message seen both as a
                    // notification tap and as a broadcast is caught by either slot.
                    if (forcedAction) {
                        PushPrefs.setLastNotificationPushId(context, message.id);
                    } else {
                        PushPrefs.setLastPushId(contextRef.get(), message.id);
                    }
                    // The action, with no button and an open value of 1, is sent only when the
                    // intent does not carry a clicked button id.
                    if (!intent.hasExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked")) {
                        ConnectionManager.getInstance().sendAction(context, message.id, null, 1, null);
                    }
                }

                // Values for the listener: type is "click" unless the intent asks for immediate
                // processing, which makes it "present"; action2 is the clicked button id, or
                // "default".
                String type = "click";
                String action2 = "default";

                if (intent.hasExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked")) {
                    action2 = intent.getStringExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked");
                }
                if (intent.hasExtra("ie.nordavex.extremepush.extras_immediate_processing")) {
                    type = "present";
                }
                // XPushAlreadyUsed marks an activity intent handled by an earlier resume, and
                // in-app broadcasts are left out, so each intent reaches the listeners once.
                if (!intent.hasExtra("XPushAlreadyUsed") && !intent.hasExtra(INAPP_MESSAGE_BROADCAST)) {
                    // The listener gets the result of writing the message to a fresh Parcel,
                    // rewinding it and reading it back through Message.CREATOR; without
                    // setDataPosition(0) the read would start at the end of the written data.
                    Parcel testParcel = Parcel.obtain();
                    message.writeToParcel(testParcel, 0);
                    testParcel.setDataPosition(0);
                    notifyMessageResponse("push", Message.CREATOR.createFromParcel(testParcel), type, action2);
                }

                // In-app content takes precedence. Otherwise a message with text opens its URL,
                // else its deeplink, and a message without text opens nothing.
                if (message.inapp != null && PushPrefs.isInappEnabled(context)) {
                    LogEventsUtils.logDebug(TAG, "Posting inApp message");
                    this.inAppManager.enqueue(message);
                } else {
                    LogEventsUtils.logDebug(TAG, "ReceiveMessage" + message);

                    if (message.text != null && !message.text.isEmpty()) {
                        if (message.url != null) {
                            NotificationHelper.openUrl(context, message.url);
                        } else if (message.deeplink != null) {
                            NotificationHelper.openDeeplink(context, message.deeplink);
                        }
                    }
                }

            } else if (message.id == null) {
                LogEventsUtils.logDebug(TAG, "Process Intent: id = null");
            } else if (TextUtils.equals(message.id, PushPrefs.getLastPushId(context))) {
                LogEventsUtils.logDebug(TAG, "Process Intent: id = getLastPushId");
            } else if (TextUtils.equals(message.id, PushPrefs.getLastNotificationPushId(context))) {
                LogEventsUtils.logDebug(TAG, "Process Intent: id = getLastNotificationPushId");
            }
        } catch (NullPointerException e) {
            LogEventsUtils.logDebug(TAG, "process intent aborted due to null value");
        }
    }


    /**
     * Intent that onResume processes in place of the activity's own; processIntent clears it on
     * every call.
     */
    private Intent pendingIntent;


    /**
     * Sets the message type, passes the message to the deprecated MessageReceiver and builds an
     * action map for MessageResponseListener. For a push with a clicked button, that button's url
     * and deeplink replace the message's and in-app is dropped. For example, action "btn1"
     * matching a button with url "u" gives url=u, action=btn1 and type=click. Null values and the
     * string "null" are left out.
     */
    public void notifyMessageResponse(String type, Message message, String messageType, String action) {
        message.type = type;
        if (messageReceiver != null) {
            messageReceiver.onMessageReceived(message);
        }

        if (messageListener != null) {
            String url = message.url;
            String deeplink = message.deeplink;
            String inapp = message.inapp;
            HashMap<String, String> actionMap = new HashMap<String, String>();

            // An action of "default" matches a button only if one has that id; with no match the
            // message's own targets stay. message.actions must be non-null for push messages with
            // an action.
            if (message.type.equals("push") && action != null) {
                for (int i = 0; i < message.actions.size(); i++) {
                    if (message.actions.get(i).id.equals(action)) {
                        url = message.actions.get(i).url;
                        deeplink = message.actions.get(i).deeplink;
                        inapp = null;
                        break;
                    }
                }
            }

            if (url != null && !url.equals("null")) {
                actionMap.put("url", url);
            }
            if (deeplink != null && !deeplink.equals("null")) {
                actionMap.put("deeplink", deeplink);
            }
            if (inapp != null && !inapp.equals("null")) {
                actionMap.put("inapp", inapp);
            }
            if (action != null) {
                actionMap.put("action", action);
            }
            actionMap.put("type", messageType);

            // The listener receives the context only when it is an activity, otherwise null.
            WeakReference<Context> weakContext = null;
            if (contextRef.get() instanceof Activity) {
                weakContext = contextRef;
            }

            // A "present" message reaches the listener only while PushPrefs marks an activity as
            // in the foreground; every other message type always does.
            if ((messageType.equals("present") && PushPrefs.isActivityState(contextRef.get())) || !messageType.equals("present")) {
                messageListener.onPushReceived(message, actionMap, weakContext);
                LogEventsUtils.logDebug(TAG, "messageResponseReceived callback: " + type + " - " + message.toString() + " - " + messageType + " - " + actionMap.toString());
            }
        }
    }

    /**
     * Each notify method does nothing while its callback is unset, and passes contextRef as held,
     * which may refer to a context that has already been cleared.
     */
    public void notifyReceive(String payload) {
        if (receiveCallback != null) {
            receiveCallback.onReceive(payload, contextRef);
        }
    }

    public void notifyMessageList(ArrayList<Message> messages) {
        if (inboxListListener != null) {
            inboxListListener.onInboxList(messages, contextRef);
        }
    }

    public void notifyResult(String action, String payload) {
        if (resultCallback != null) {
            resultCallback.onResult(action, payload);
        }
    }

    /**
     * Offers to turn on location only when permission is already granted, no location provider is
     * enabled and the prompt setting allows it; NEW_TASK is added to the launch intent.
     */
    private void showLocationDialog() {
        Context context = contextRef.get();
        if (context != null) {
            if (LocationPermissions.hasLocationPermission(context)) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (!LocationPermissions.isLocationProviderEnabled(manager)) {
                    if (PushPrefs.isPromptTurnLocation(context)) {
                        Intent intent = new Intent(context, LocationDialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Collects configuration, writes it to PushPrefs and creates the connector. Each field takes
     * effect only through the PushPrefs call that reads it. For example, foregroundFlag, set by
     * setForeground, enables the inbox in applyStoredSettings and gates listener wiring in
     * applySettings and connect.
     */
    public static class Builder {
        private final String appId;
        private final String senderId;
        private boolean pushFlag;
        private boolean hasSenderId;
        private String activityClassName;
        private String serverUrl;
        private int pollIntervalSeconds;
        private long sessionTimeoutMillis;
        private int maxCachedMessages;
        private boolean inAppEnabledFlag;
        private boolean pushEnabledFlag;
        private boolean locationEnabledFlag;
        private float radiusMultiplierA;
        private float radiusMultiplierB;
        private float radiusMultiplierC;
        private float radiusMultiplierD;
        private float radiusMultiplierE;
        private float radiusMultiplierF;
        private float distanceThreshold;
        private boolean debugLoggingFlag;
        private int inboxCacheSize;
        private int eventCacheSize;
        private int locationCacheSize;
        private ItemTracker.SendMode bluetoothMode;
        private ItemTracker.SendMode wifiMode;
        private String sessionKeyB;
        private String senderIdOverride;
        private Set<String> excludedEventTypes = new HashSet<String>();
        private boolean attributionsFlag;
        private boolean activityAutoRegister;
        private String permissionTitle;
        private String permissionMessage;
        private boolean networkFlag;
        private boolean trackingEnabledFlag;
        private boolean debugFlag;
        private boolean sandboxFlag;
        private boolean autoPromptFlag;
        private int badgeRequestCode;
        private int badgeResultCode;
        private String userIdOverride = "";
        private String userEmailOverride = "";
        private ArrayList<NotificationChannel> notificationChannels;
        private String userAgent = "";
        private String appKeyOverride;
        private boolean inboxBadgeEnabledFlag;
        private boolean analyticsFlag = false;
        private boolean spareFlag = false;
        private boolean trackingFlag;
        private boolean geoFenceFlag = false;
        private boolean foregroundFlag = false;
        private boolean backgroundFlag = false;
        private boolean beaconFlag = false;
        private Boolean notificationFlag = false;

        private MessageReceiver messageReceiverConfig;
        private MessageResponseListener messageListenerConfig;

        private InboxBadgeListener inboxBadgeListenerConfig;
        private BadgeCountListener badgeCountListenerConfig;
        private InboxListener inboxListenerConfig;
        private InboxListListener inboxListListenerConfig;
        private ReceiveCallback receiveCallbackConfig;
        private ResultCallback2 resultCallbackConfig;

        private String sessionKeyA;

        /**
         * Instantiate a builder with the app identifier and the sender id
         *
         * @param appId    App identifier
         * @param senderId Sender ID for cloud messaging
         */
        public Builder(String appId, String senderId) {
            // hasSenderId comes from a non-empty senderId, so a null senderId throws here, and
            // applySettings stores hasSenderId as the push-enabled pref. The other values are
            // defaults for the settings applySettings writes, e.g. pollIntervalSeconds 30 becomes
            // the location check timeout and maxCachedMessages 500 the location distance.
            this.appId = appId;
            this.senderId = senderId;
            pushFlag = true;
            hasSenderId = !senderId.isEmpty();
            serverUrl = "https://api.push-service.example";
            pollIntervalSeconds = 30;
            sessionTimeoutMillis = 30;
            maxCachedMessages = 500;
            radiusMultiplierA = 2.1f;
            radiusMultiplierB = 4;
            radiusMultiplierC = 4;
            radiusMultiplierD = 4;
            radiusMultiplierE = 2.1f;
            radiusMultiplierF = 2.1f;
            distanceThreshold = 13;
            inboxCacheSize = 1000;
            eventCacheSize = 1000;
            locationCacheSize = 1000;
            // Default public key
            excludedEventTypes.add("30820122300d06092a864886f70d01010105000382010f003082010a0282010100ec36d639609b3734c60ac117e70da88918d26476a22a2d7612aee6eb86854dea3cc920bdf1ef6b40a2242bb63e5ec59730149615fb6b7a52a1ac856b00783d3af06f34af58c8366705f7b2dec099ac8a3224fea216b22378af0557ff14831a68a1c7da857fc34d857e4e21b70c8f67a8b91f5ffab2cfd691962776a64089a35fbea738dc8f833931a1687326eef705706050afd78384a4a2f57dd831c7e9f0202ac0d54cf828d57ff2fb28be5e466b07a8bab9b867094c3317fe7c850ef3356974a650267433d3f0314de4cb9330711e42a7b1e1f56733a6b8c5464852c51a78954432220b1e51dfa759428fb27400b13f2c1a183541e563be96025487b23a530203010001".toUpperCase());
            // Both send modes default to INSTANT; applySettings stores whether each one is
            // VISIBILITY as the tag and impression batching prefs.
            bluetoothMode = ItemTracker.SendMode.INSTANT;
            wifiMode = ItemTracker.SendMode.INSTANT;
            attributionsFlag = false;
            activityAutoRegister = true;
            permissionTitle = PushConnector.locationRationaleTitle;
            permissionMessage = PushConnector.locationRationaleMessage;
            networkFlag = false;
            trackingEnabledFlag = true;
            debugFlag = false;
            sandboxFlag = false;
            autoPromptFlag = true;
            inboxBadgeEnabledFlag = true;
            badgeRequestCode = -1;
            badgeResultCode = -1;
            userAgent = "";
            geoFenceFlag = false;
            notificationFlag = false;
        }

        /**
         * Recreates the connector from the stored settings if none exists yet
         *
         * @param context Context to restore the connector to
         */
        public static void restore(Context context) {
            // Returns early when an instance exists, when there is no context, or when
            // PushPrefs.isValid rejects the context; the thrown exceptions only lead to that
            // return. With a saved builder and no server device id yet, the builder's settings are
            // written again, and applySettings replaces the instance created just before.
            // ConnectionManager is set up from stored prefs, and beacons and geolocation start
            // only once CoreBroadcastReceiver reports ready.
            if (instance != null) {
                return;
            } else {
                try {
                    if (context == null) {
                        LogEventsUtils.logDebug(TAG, "Context to restore PushConnector is null");
                        throw new Exception("Context Error");
                    } else if (!PushPrefs.isValid(context)) {
                        throw new Exception("Context Error");
                    }
                } catch (Exception e) {
                    return;
                }
            }

            instance = new PushConnector(context);

            if (builder != null) {
                if (TextUtils.isEmpty(PushPrefs.getServerDeviceId(context))) {
                    builder.applyStoredSettings(context);
                    builder.applySettings(context);
                }
            }

            // Turns the stored batching booleans back into send modes, the reverse of what
            // applySettings stores.
            ItemTracker.SendMode tagStart = PushPrefs.isPropertyTagBatching(context) ? ItemTracker.SendMode.VISIBILITY
                    : ItemTracker.SendMode.INSTANT;

            ItemTracker.SendMode impressionStart = PushPrefs.isPropertyImpBatching(context) ? ItemTracker.SendMode.VISIBILITY
                    : ItemTracker.SendMode.INSTANT;

            // The key set and store limits are the ones applySettings and applyStoredSettings
            // wrote earlier.
            ConnectionManager.getInstance().init(context,
                    tagStart,
                    impressionStart,
                    PushPrefs.getPublicKeys(context),
                    PushPrefs.getTagStoreLimit(context),
                    PushPrefs.getImpStoreLimit(context));

            SessionDurationTracker.setMaxSessions(PushPrefs.getSessionStoreLimit(context));

            if (!CoreBroadcastReceiver.isReady(context)) {
                return;
            }
            if (PushPrefs.isBeaconEnabled(context)) {
                BeaconManager.getInstance().init(context.getApplicationContext());
            }
            if (PushPrefs.isGeoEnabled(context)) {
                GeoLocationStarter.startGeoLocationService(context.getApplicationContext());
            }
        }

        /**
         * The flag set here is written by applySettings as the inbox-fullscreen pref.
         */
        public Builder setLocationServices(boolean enabled) {
            geoFenceFlag = enabled;
            return this;
        }

        /**
         * Written by applyStoredSettings through PushPrefs.setIcon.
         */
        public Builder setIcon(String drawable) {
            sessionKeyA = drawable;
            return this;
        }

        /**
         * Enables the inbox through applyStoredSettings, and lets applySettings and connect wire
         * the listeners and badge listeners.
         */
        public Builder setForeground(boolean enabled) {
            foregroundFlag = enabled;
            return this;
        }

        /**
         * Set a callback that receives message responses
         *
         * @param messageListenerConfig the callback to receive message info
         * @return this builder
         */
        public Builder setMessageListener(MessageResponseListener messageListenerConfig) {
            this.messageListenerConfig = messageListenerConfig;
            return this;
        }

        /**
         * Set a callback for when the inbox badge count should be updated
         * Replaces any previously set badge count listener
         *
         * @param inboxBadgeListenerConfig the callback to receive new inbox badge count
         * @return this builder
         */
        public Builder setInboxBadgeListener(InboxBadgeListener inboxBadgeListenerConfig) {
            // connect installs this listener only when foregroundFlag is set.
            this.inboxBadgeListenerConfig = inboxBadgeListenerConfig;
            this.badgeCountListenerConfig = null;
            return this;
        }

        /**
         * Only the class name is kept, and applyStoredSettings writes it as the notification
         * activity.
         */
        public Builder setActivityClass(Class activityClass) {
            this.activityClassName = activityClass.getName();
            return this;
        }

        /**
         * Runtime permissions exist only on Android M and later, so earlier versions do nothing.
         * When either permission is missing and the platform asks for a rationale, a dialog is
         * shown first and the request is made when it is dismissed; otherwise the request is made
         * at once. A NoSuchMethodError is logged and swallowed.
         */
        private void requestLocationPermissions(final Activity activity, final int requestCode,
                                                final String[] permissions, String rationaleTitle, String rationaleMessage) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[1])) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(rationaleTitle);
                            builder.setMessage(rationaleMessage);

                            // OK has no handler of its own; the dismiss listener below makes the
                            // request however the dialog is closed.
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                                }
                            });
                            builder.show();
                        } else {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    }
                } catch (NoSuchMethodError e) {
                    LogEventsUtils.logDebug(TAG, e.getMessage());
                }
            }
        }

        /**
         * Sets up notification channels, saves this builder statically and registers
         * ActivityTracker, which then calls connect on each created activity. With
         * notificationFlag and a channel list, the app's channels are created and marked as its
         * own; otherwise only the channel name is stored from userAgent.
         */
        public void start(Application app) {
            if (notificationFlag && notificationChannels != null) {
                PushPrefs.setUsingOwnNotificationChannel(true, app.getApplicationContext());
                for (NotificationChannel channel : notificationChannels) {
                    NotificationChannels.createChannel(app.getApplicationContext(), channel);
                }
            } else {
                PushPrefs.setNotificationChannelName(userAgent, app.getApplicationContext());
            }
            builder = this;
            activityTracker = new ActivityTracker();
            activityTracker.register(app);
        }

        /**
         * Writes the geo and beacon prefs from trackingFlag and debugLoggingFlag before start, so
         * they are in place before any activity connects.
         */
        public void startWithConfig(Application app) {
            PushPrefs.setGeoEnabled(app.getApplicationContext(), trackingFlag);
            PushPrefs.setBeaconEnabled(app.getApplicationContext(), debugLoggingFlag);
            start(app);
        }

        /**
         * Writes UI, inbox, icon, geo, beacon and key settings to PushPrefs on every connect;
         * unlike applySettings it creates no instance. The own-channel branch also stores the
         * default and priority channel ids from userIdOverride and userEmailOverride.
         */
        public void applyStoredSettings(Context context) {
            if (notificationFlag && notificationChannels != null) {
                PushPrefs.setUsingOwnNotificationChannel(true, context);
                PushPrefs.setOwnDefaultChannel(userIdOverride, context);
                PushPrefs.setOwnPriorityChannel(userEmailOverride, context);
                for (NotificationChannel channel : notificationChannels) {
                    NotificationChannels.createChannel(context, channel);
                }
            }

            if (context != null) {
                PushConnector.appContextRef = new WeakReference<Context>(context.getApplicationContext());
            }

            PushPrefs.setInboxEnabled(foregroundFlag, context);
            PushPrefs.setInboxIcon(this.appKeyOverride, context);
            PushPrefs.setInboxBadgeEnabled(this.inboxBadgeEnabledFlag, context);
            PushPrefs.setInboxBadgeBackground(this.badgeRequestCode, context);
            PushPrefs.setInboxBadgeForeground(this.badgeResultCode, context);
            PushPrefs.setDebugEnabled(this.beaconFlag, context);
            PushPrefs.setNotificationActivity(this.activityClassName, context);
            PushPrefs.setIcon(this.sessionKeyA, context);
            PushPrefs.setWearNotificationBackground(this.sessionKeyB, context);
            PushPrefs.setGeoEnabled(context, trackingFlag);
            PushPrefs.setBeaconEnabled(context, debugLoggingFlag);
            PushPrefs.setRequestPermissions(activityAutoRegister, context);
            PushPrefs.setPublicKeys(excludedEventTypes, context);
            // Stored only when set, so an empty value keeps the earlier message.
            if (!TextUtils.isEmpty(senderIdOverride)) {
                PushPrefs.setInboxUnavailableMessage(senderIdOverride, context);
            }
            PushPrefs.setDefaultGeoXmpp(analyticsFlag, context);
            PushPrefs.setDefaultBeaconXmpp(analyticsFlag, context);
        }

        /**
         * Writes push, location, beacon, batching, limit and server settings, then replaces
         * PushConnector.instance with a connector built on this context. Numbers are converted on
         * the way, e.g. pollIntervalSeconds 30 becomes the long 30 and maxCachedMessages 500
         * becomes 500.0f.
         */
        public void applySettings(Context context) {
            PushPrefs.setGcmEnabled(hasSenderId, context);
            PushPrefs.setInappEnabled(pushFlag, context);
            PushPrefs.setLowPowerGeo(context, debugFlag);
            PushPrefs.setPromptTurnLocation(context, autoPromptFlag);
            PushPrefs.setLowPowerBeacons(context, sandboxFlag);
            PushPrefs.setFallbackSenderId(senderId, context);
            PushPrefs.setLocationCheckTimeout((long) pollIntervalSeconds, context);
            PushPrefs.setLocationUpdateTimeout(sessionTimeoutMillis, context);
            PushPrefs.setLocationDistance((float) maxCachedMessages, context);
            PushPrefs.setBeaconScanTime(radiusMultiplierA, context);
            PushPrefs.setBeaconScanInterval(radiusMultiplierB, context);
            PushPrefs.setBeaconForegroundTimeout(radiusMultiplierC, context);
            PushPrefs.setBeaconForegroundScan(radiusMultiplierE, context);
            PushPrefs.setBeaconBackgroundTimeout(radiusMultiplierD, context);
            PushPrefs.setBeaconBackgroundScan(radiusMultiplierF, context);
            PushPrefs.setBeaconExitDelay(distanceThreshold, context);
            PushPrefs.setAttributionsEnabled(attributionsFlag, context);
            PushPrefs.setPropertyTagBatching(bluetoothMode == ItemTracker.SendMode.VISIBILITY, context);
            PushPrefs.setPropertyImpBatching(wifiMode == ItemTracker.SendMode.VISIBILITY, context);
            PushPrefs.setTagStoreLimit(inboxCacheSize, context);
            PushPrefs.setImpStoreLimit(eventCacheSize, context);
            PushPrefs.setSessionStoreLimit(locationCacheSize, context);
            // An "xtremepush_server_url" string resource, when present, points the SDK at another server; the host's
            // "xtremepush.server_url" property, when set, before it (a stand-in push service on a port of its own).
            int serverRes = context.getResources().getIdentifier("xtremepush_server_url", "string", context.getPackageName());
            PushPrefs.setServerUrl(System.getProperty("xtremepush.server_url", serverRes != 0 ? context.getString(serverRes) : serverUrl), context);
            PushPrefs.setServerAppKey(appId, context);
            PushPrefs.setLogsEnabled(backgroundFlag, context);
            PushPrefs.setLogIntentsEnabled(pushEnabledFlag, context);
            PushPrefs.setStartSessionEnabled(locationEnabledFlag, context);
            PushPrefs.setStartForegroundSessionEnabled(inAppEnabledFlag, context);
            PushPrefs.storeMainActivity(context);
            PushPrefs.setImmediatePushProcessing(networkFlag, context);
            PushPrefs.setShowForegroundNotifications(trackingEnabledFlag, context);
            PushPrefs.setNotificationChannelName(userAgent, context);
            PushPrefs.setInboxFullscreen(geoFenceFlag, context);


            // The new connector reads the prefs written above, for example to decide whether to
            // create a PopupManager, so it must be built after them.
            instance = new PushConnector(context);

            // The message receiver and listener are wired only when there is a sender id, pushFlag
            // is set or foregroundFlag is set.
            if (hasSenderId || pushFlag || foregroundFlag) {
                if (messageReceiverConfig != null) {
                    instance.setMessageReceiver(messageReceiverConfig);
                }
                if (messageListenerConfig != null) {
                    instance.setMessageListener(messageListenerConfig);
                }
            }
        }

        /**
         * Applies the configured settings and returns the connector
         *
         * @param context the UI activity context
         */
        public PushConnector connect(final Activity context) {
            // Called by ActivityTracker for each created activity. Stored settings are written
            // every time, and the location prompt runs when auto-register is on and geo or beacons
            // are enabled. Full setup runs only while no instance exists or initialized is false;
            // later calls reuse the instance and only rewire listeners.
            applyStoredSettings(context);
            if (context != null) {
                if (activityAutoRegister && (trackingFlag || debugLoggingFlag)) {
                    requestLocationPermissions(context, locationRequestCode, locationPermissions,
                            permissionTitle, permissionMessage);

                }
            }
            try {
                // A gcm_defaultSenderId string resource, when present, replaces the stored sender
                // id; any failure here is logged and ignored.
                if (context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName()) != 0) {
                    String senderVal = context.getResources().getString(context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName()));
                    if (!senderVal.equals(PushPrefs.getSenderId(context))) {
                        PushPrefs.setSenderId(senderVal, context);
                    }
                }
            } catch (Exception e) {
                LogEventsUtils.logDebug("TAG", "Set sender from JSON failed with error " + e.getMessage());
            }
            if (PushConnector.instance == null || !initialized) {
                applySettings(context);
                // Set up from the builder's own fields, where restore uses the stored prefs.
                ConnectionManager.getInstance().init(context,
                        bluetoothMode,
                        wifiMode,
                        excludedEventTypes,
                        inboxCacheSize,
                        eventCacheSize);
                SessionDurationTracker.setMaxSessions(locationCacheSize);
                if (debugLoggingFlag) {
                    BeaconManager.getInstance().init(context.getApplicationContext());
                }
                if (trackingFlag) {
                    GeoLocationStarter.startGeoLocationService(context.getApplicationContext());
                }
                initialized = true;
            } else {
                if (hasSenderId || pushFlag || foregroundFlag) {
                    if (messageReceiverConfig != null) {
                        instance.setMessageReceiver(messageReceiverConfig);
                    }
                    if (messageListenerConfig != null) {
                        instance.setMessageListener(messageListenerConfig);
                    }
                }
            }
            // The activity is reported to LifecycleMonitor as resumed from its creation callback,
            // before the platform's own resume callback.
            LifecycleMonitor.getInstance().activityResumed(context);

            // The deprecated badge count listener takes precedence, and neither badge listener is
            // installed unless foregroundFlag enables the inbox.
            if (foregroundFlag && badgeCountListenerConfig != null) {
                instance.setBadgeCountListener(badgeCountListenerConfig);
            } else if (foregroundFlag && inboxBadgeListenerConfig != null) {
                instance.setInboxBadgeListener(inboxBadgeListenerConfig);
            }

            if (receiveCallbackConfig != null) {
                instance.setReceiveCallback(receiveCallbackConfig);
            }

            if (inboxListListenerConfig != null) {
                instance.setInboxListListener(inboxListListenerConfig);
            }

            if (resultCallbackConfig != null) {
                instance.setResultCallback(resultCallbackConfig);
            }
            if (inboxListenerConfig != null) {
                instance.setInboxListener(inboxListenerConfig);
            }
            return instance;
        }
    }
    /**
     * Forwards platform activity callbacks to the static instance. Each callback first skips
     * activities whose simple class name is in excludedActivities; the rest are connected on
     * creation and then driven through onStart, onResume, onPause, onStop and onDestroy.
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        public ActivityTracker() {

        }
        /**
         * The SDK's own location dialog is excluded before registering, so it never triggers
         * connect or the lifecycle forwarding.
         */
        public void register (Application _app) {
            // Never track internal activity
            addExcludedActivity(LocationDialogActivity.class.getSimpleName());
            _app.registerActivityLifecycleCallbacks(this);
            FileBackedStore.tagsSyncing = false;
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Each callback builds the same log text from the callback name, the activity's class
            // and its task id.
            String log = "onActivityCreated" + "\n" +
                    "ActivityName" + "\t:\t" + activity.getLocalClassName() +  "\n" +
                    "task" + "\t:\t" + activity.getTaskId();
            if (excludedActivities != null && excludedActivities.contains(activity.getClass().getSimpleName())) {
                LogEventsUtils.logDebug(TAG, log  +  "\nThis activity is excluded from PushKit");
                return;
            }
            LogEventsUtils.logDebug(TAG, log);

            // Replaces the instance with whatever connect returns; builder must have been set by
            // start, or this throws.
            PushConnector.instance = PushConnector.builder.connect(activity);
        }
        @Override
        public void onActivityStarted(Activity activity) {
            String log = "onActivityStarted" + "\n" +
                    "ActivityName" + "\t:\t" + activity.getLocalClassName() +  "\n" +
                    "task" + "\t:\t" + activity.getTaskId();
            if (excludedActivities != null && excludedActivities.contains(activity.getClass().getSimpleName())) {
                LogEventsUtils.logDebug(TAG, log  +  "\nThis activity is excluded from PushKit");
                return;
            }

            LogEventsUtils.logDebug(TAG, log);

            // Badge and inbox button come from views with the SDK's fixed ids; a layout without
            // them yields null, which both helpers ignore.
            if (activity != null) {
                TextView badge = (TextView) activity.findViewById(R.id.xp_inbox_badge);
                PushConnector.instance.updateBadgeView(badge);
                ImageButton inboxButton = (ImageButton) activity.findViewById(R.id.xp_inbox_button);
                PushConnector.instance.setupInboxButton(inboxButton, new WeakReference<Activity>(activity));
            }

            // On N and later, a stored launch intent carrying a push message becomes this
            // activity's intent so onResume processes it; it stays stored for the same hand-off on
            // resume, as an activity brought back gets its new intent (onNewIntent) after onStart.
            // Any other launch intent is replayed through handleMockIntent and cleared, so it is used once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && PushPrefs.getLaunchIntent() != null) {
                if (PushPrefs.getLaunchIntent().hasExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message")) {
                    activity.setIntent(PushPrefs.getLaunchIntent());
                } else {
                    PushConnector.instance.handleMockIntent(PushPrefs.getLaunchIntent());
                    PushPrefs.setLaunchIntent((Intent) null);
                }
            }

            // onStart runs after any stored launch intent has become the activity's intent.
            PushConnector.instance.onStart(activity);
        }
        @Override
        public void onActivityResumed(Activity activity) {
            String log = "onActivityResumed" + "\n" +
                    "ActivityName" + "\t:\t" + activity.getLocalClassName() +  "\n" +
                    "task" + "\t:\t" + activity.getTaskId();
            if (excludedActivities != null && excludedActivities.contains(activity.getClass().getSimpleName())) {
                LogEventsUtils.logDebug(TAG, log  +  "\nThis activity is excluded from PushKit");
                return;
            }

            LogEventsUtils.logDebug(TAG, log);

            // Any stored launch intent is consumed here. One with a push message becomes the
            // activity's intent for onResume to process, one from the inbox is replayed through
            // handleMockIntent, and the stored intent is cleared in every case.
            if (PushPrefs.getLaunchIntent() != null) {
                if (PushPrefs.getLaunchIntent().hasExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message")) {
                    activity.setIntent(PushPrefs.getLaunchIntent());
                }
                if (PushPrefs.getLaunchIntent().hasExtra(NEW_INTENT_FROM_INBOX)) {
                    PushConnector.instance.handleMockIntent(PushPrefs.getLaunchIntent());
                }
                PushPrefs.setLaunchIntent((Intent) null);
            }

            // Runs after the hand-off above, so processIntent sees the replaced intent.
            PushConnector.instance.onResume(activity);
        }
        @Override
        public void onActivityPaused(Activity activity) {
            String log = "onActivityPaused" + "\n" +
                    "ActivityName" + "\t:\t" + activity.getLocalClassName() +  "\n" +
                    "task" + "\t:\t" + activity.getTaskId();

            if (excludedActivities != null && excludedActivities.contains(activity.getClass().getSimpleName())) {
                LogEventsUtils.logDebug(TAG, log  +  "\nThis activity is excluded from PushKit");
                return;
            }

            LogEventsUtils.logDebug(TAG, log);

            PushConnector.instance.onPause(activity);
        }
        @Override
        public void onActivityStopped(Activity activity) {
            String log = "onActivityStopped" + "\n" +
                    "ActivityName" + "\t:\t" + activity.getLocalClassName() +  "\n" +
                    "task" + "\t:\t" + activity.getTaskId();
            if (excludedActivities != null && excludedActivities.contains(activity.getClass().getSimpleName())) {
                LogEventsUtils.logDebug(TAG, log  +  "\nThis activity is excluded from PushKit");
                return;
            }

            LogEventsUtils.logDebug(TAG, log);

            PushConnector.instance.onStop(activity);
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            String log = "onActivityDestroyed" + "\n" +
                    "ActivityName" + "\t:\t" + activity.getLocalClassName() +  "\n" +
                    "task" + "\t:\t" + activity.getTaskId();
            if (excludedActivities != null && excludedActivities.contains(activity.getClass().getSimpleName())) {
                LogEventsUtils.logDebug(TAG, log  +  "\nThis activity is excluded from PushKit");
                return;
            }

            LogEventsUtils.logDebug(TAG, log);

            PushConnector.instance.onDestroy(activity);
        }
    }
    /**
     * Keeps the API 17 call in its own class, so it is reached only after getUserAgent's version
     * check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class UserAgentHelper {
        static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }
}
