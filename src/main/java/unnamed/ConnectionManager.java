/*
 * Queues outgoing push-service API work and runs it on one background HandlerThread, shared
 * through a lazily created singleton. Each public send or request method wraps its arguments in a
 * BaseRequest subclass, offers it to requestQueue and posts processRunnable, which drains the
 * queue while enabled is true; each execute only starts an asynchronous PushApiClient or
 * EventSender call with its own response handler. init must run first: it stores the application
 * context, builds the trackers that hand batches back through enqueueTags and enqueueImpressions,
 * fetches a Firebase token when none is stored, and disables draining until a server device id
 * exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.api.model.ImpressionItem;
import ie.nordavex.extremepush.api.model.TagItem;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    private static ConnectionManager instance;
    private Context context;
    /**
     * Gates the drain loop: while false, processRunnable exits and requests stay queued until
     * setEnabled posts another drain. init sets it false when no server device id is stored.
     */
    private boolean enabled = true;
    /**
     * Set only by init; sendTag calls it directly, so init must have run first. TagsHitRequest
     * also puts unsent tags back into it.
     */
    private ItemTracker<TagItem> tagQueue;
    /**
     * Set only by init; ImpressionsHitRequest puts impressions back into it when a send fails.
     */
    private ItemTracker<ImpressionItem> impressionQueue;
    /**
     * True from the moment processUpdateQueue moves an UpdateRequest into requestQueue until
     * setUpdating(false); while true, enqueueUpdate only parks new updates in updateQueue.
     */
    private boolean updating = false;
    /**
     * Device updates waiting their turn, accessed only inside the synchronized methods below.
     */
    private ArrayDeque<BaseRequest> updateQueue = new ArrayDeque<>();

    /**
     * Unbounded, so offer always succeeds; any thread may add, while only the handler thread
     * takes, inside processRunnable.
     */
    private BlockingQueue<BaseRequest> requestQueue = new LinkedBlockingQueue<>();
    /**
     * Posted once per enqueue, so several copies may wait on the looper; later copies find the
     * queue empty and return at once.
     */
    private final Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            // enabled is re-read before each item, so disabling stops the drain after the current
            // request. The emptiness check comes first because take would block the looper thread
            // on an empty queue; with this thread the only taker, take then returns at once.
            while (!ConnectionManager.getInstance().requestQueue.isEmpty() && enabled) {
                try {
                    // execute only starts the network call and returns; results arrive later in
                    // the response handlers.
                    ConnectionManager.getInstance().requestQueue.take().execute();
                } catch (InterruptedException e) {
                    LogEventsUtils.logDebug(TAG, "Error retrieving task in mQueue");
                }
            }
        }
    };

    /**
     * A single worker thread, so requests are started one at a time in queue order.
     */
    private final HandlerThread handlerThread = new HandlerThread("apiHandlerThread");

    private ConnectionManager() {
        // Started here so its looper exists before the first processPendingRequests.
        handlerThread.start();
    }

    /**
     * Created on first call; every caller and processRunnable share this one instance.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) instance = new ConnectionManager();
        return instance;
    }

    public void init(Context c, ItemTracker.SendMode tagSendMode, ItemTracker.SendMode impressionSendMode,
                     Set<String> supportedLanguages, int tagCacheSize, int impressionCacheSize) {
        // A null context leaves the manager uninitialised: no context is stored and no trackers
        // are built.
        if (c == null) return;
        // The application context is kept so queued requests hold no Activity, and it must be set
        // before the trackers are built because TrackerFactory reads getContext().getFilesDir().
        context = c.getApplicationContext();

        tagQueue = TrackerFactory.createTagTracker(this, tagSendMode, tagCacheSize);
        impressionQueue = TrackerFactory.createImpressionTracker(this, impressionSendMode, impressionCacheSize);

        // Empty when no token is stored or the app version code changed since it was stored.
        String gcmId = getRegistrationId(context);

        PushApiClient.initClients(supportedLanguages);

        LogEventsUtils.logDebug(TAG,"GCM id:" + gcmId);

        // A new Firebase token is requested only when the stored one is missing or stale and GCM
        // is enabled in preferences; registerDevice then queues a device update.
        if (gcmId.isEmpty()) {
            if(PushPrefs.isGcmEnabled(context)) {
                registerDevice(context);
            }
        }
        final String registered = PushPrefs.getServerDeviceId(c);
        // Without a server device id, draining is switched off before server registration starts,
        // so requests queued meanwhile wait until setEnabled(true) is called.
        if (registered.isEmpty()) {
            setEnabled(false);
            PushApiClient.registerDevice(context, new UnregisterAwareHandler(context, new RegisterOnServerHandler(context)));
        }
    }

    /**
     * Treats a token stored under another app version as absent. Example: stored version 5,
     * current 6, so 6 is written back and an empty string returned, making init request a fresh
     * token.
     */
    private String getRegistrationId(Context context) {
        final String registrationId = PushPrefs.getRegistrationId(context);
        if (registrationId.isEmpty()) {
            LogEventsUtils.logDebug(TAG, "Registration not found.");
            return "";
        }
        final int registeredVersion = PushPrefs.getPropertyAppVersion(context);
        final int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            PushPrefs.setPropertyAppVersion(context, currentVersion);
            LogEventsUtils.logDebug(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    /**
     * Returns Integer.MIN_VALUE if the own package cannot be found; getRegistrationId then
     * compares that like any other version code.
     */
    private int getAppVersionCode(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogEventsUtils.logErrorWithCause(TAG,"Could not get package name", e);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Initialises Firebase, then asks asynchronously for the instance id token. A failed task or
     * an empty token does nothing; otherwise the token goes to the PushConnector listener if one
     * exists, is stored, and a device update is queued so the server receives it.
     */
    private void registerDevice(final Context context) {
        FirebaseApp.initializeApp(context);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) return;
                String gcmId = task.getResult().getToken();
                if (!TextUtils.isEmpty(gcmId)) {
                    if (PushConnector.instance != null) {
                        PushConnector.instance.notifyResult("deviceToken", gcmId);
                    }
                    PushPrefs.setRegistrationId(gcmId, context);
                    ConnectionManager.getInstance().enqueueUpdate(context);
                }
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Always posts a drain, so switching back to true sends everything queued while disabled; with
     * false the posted drain exits immediately.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        processPendingRequests();
    }

    public void processPendingRequests() {
        // HandlerThread.getLooper returns null only when the thread is not alive; requests then
        // stay in requestQueue.
        if (handlerThread.getLooper() == null) {
            LogEventsUtils.logDebug(TAG, "processPendingRequests - Looper null");
        } else {
            // A new Handler per call still posts to the same looper, so drains run in posting
            // order.
            new Handler(handlerThread.getLooper()).post(processRunnable);
        }
    }


    /**
     * Called by the tag tracker's item source with a loaded, non-empty batch of tags.
     */
    void enqueueTags(List<TagItem> tags) {
        requestQueue.offer(new TagsHitRequest(context, tags));
        processPendingRequests();
    }

    /**
     * Called by the impression tracker's item source with a loaded, non-empty batch.
     */
    void enqueueImpressions(List<ImpressionItem> impressions) {
        requestQueue.offer(new ImpressionsHitRequest(context, impressions));
        processPendingRequests();
    }

    /**
     * The requests are inner classes so execute can reach the trackers; every execute first
     * resolves the weakly held context and silently drops the request if it has been collected.
     */
    class EventHitRequest extends BaseRequest {

        private final String category;
        private final String action;
        private final String label;

        public EventHitRequest(Context context, String category, String action, String label) {
            super(context);
            this.category = category;
            this.action = action;
            this.label = label;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            PushApiClient.sendEventHit(context, new UnregisterAwareHandler(context, new ContextMessageHandler(context, TAG, "Event hit failed.")), category, action, label);
        }

    }

    class InboxRequest extends BaseRequest {

        public InboxRequest(Context context) {
            super(context);
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
            PushApiClient.fetchInbox(context, new UnregisterAwareHandler(context, new InboxMessageResponseHandler(context)));
        }
    }

    class InboxBadgeRequest extends BaseRequest {
        /**
         * Handed on to the response handler so the badge result can reach the calling Activity
         * without keeping it alive.
         */
        WeakReference<Activity> activityRef;
        public InboxBadgeRequest(Context context, WeakReference<Activity> activityRef) {
            super(context);
            this.activityRef = activityRef;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            PushApiClient.fetchInboxBadge(context, new UnregisterAwareHandler(context, new InboxBadgeResponseHandler(context, activityRef)));
        }
    }

    class LocationCheckRequest extends BaseRequest {

        private final Location location;

        public LocationCheckRequest(Context context, Location location) {
            super(context);
            this.location = location;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            // A missing location drops the request, unlike the hit and exit requests, which fall
            // back to the last known location.
            if (context == null || location == null) return;
            PushApiClient.checkLocations(context, new EventRetryHandler(context, new PushMessageHandler(context), "locationCheck", location), location);
        }

    }

    class ActionHitRequest extends BaseRequest {

        private final String actionName;
        private final String category;
        /**
         * amount is null when one of the shorter sendAction overloads is used.
         */
        private final Integer amount;
        private final Integer redeemLimit;

        public ActionHitRequest(Context context, String actionName, String category, Integer amount, Integer redeemLimit) {
            super(context);
            this.actionName = actionName;
            this.category = category;
            this.amount = amount;
            this.redeemLimit = redeemLimit;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            PushApiClient.sendActionHit(context, new UnregisterAwareHandler(context, new TextResponseLoggingHandler(TAG, "HitAction failed.")), actionName, category, amount, redeemLimit);
        }

    }

    class ActionDeliveredRequest extends BaseRequest {

        private final String actionId;

        public ActionDeliveredRequest(Context context, String actionId) {
            super(context);
            this.actionId = actionId;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            PushApiClient.sendActionDelivered(context, new UnregisterAwareHandler(context, new TextResponseLoggingHandler(TAG, "ActionDelivered failed.")), actionId);
        }

    }

    class SyncRequest extends BaseRequest {

        private final String key;

        public SyncRequest(Context context, String key) {
            super(context);
            this.key = key;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            PushApiClient.sendActionRedeem(context, new UnregisterAwareHandler(context, new RedeemResponseHandler(context)), key);
        }

    }

    class LocationHitRequest extends BaseRequest {

        private final String eventName;
        /**
         * Not final because execute replaces a null location with the last known one.
         */
        private Location location;

        public LocationHitRequest(Context context, String eventName, Location location) {
            super(context);
            this.eventName = eventName;
            this.location = location;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            if(location == null){
                location = GeoLocationScheduler.getInstance().getLastKnownLocation();
            }
            try {
                // A preference chooses the transport: EventSender with a built request, or the
                // HTTP API with a retry handler that carries the location and event name.
                if(PushPrefs.isDefaultGeoXmpp(context)) {
                    new EventSender().send(contextRef.get(), RequestBuilder.buildLocationHit(context, eventName, location));
                } else {
                    PushApiClient.sendLocationHit(context, new EventRetryHandler(context, new ContextMessageHandler(context, TAG, "HitLocation failed: "), location, eventName, "locationHit"), eventName, location);
                }
            } catch (Exception e){
                LogEventsUtils.logError(TAG, "Issue sending  location hit : " + e.toString());
            }
        }

    }

    class LocationExitRequest extends BaseRequest {

        private final String eventName;
        private Location location;

        public LocationExitRequest(Context context, String eventName, Location location) {
            super(context);
            this.eventName = eventName;
            this.location = location;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            // Same location fallback and transport choice as LocationHitRequest, using the exit
            // builder and endpoint.
            if(location == null){
                location = GeoLocationScheduler.getInstance().getLastKnownLocation();
            }
            try {
                if(PushPrefs.isDefaultGeoXmpp(context)) {
                    new EventSender().send(contextRef.get(), RequestBuilder.buildLocationExit(context, eventName, location));
                } else {
                    PushApiClient.sendLocationExit(context, new EventRetryHandler(context, new ContextMessageHandler(context, TAG, "HitLocation failed: "), location, eventName, "locationExit"), eventName, location);
                }
            } catch (Exception e) {
                LogEventsUtils.logError(TAG,"Issue sending  location exit : " + e.toString());
            }
        }

    }

    class BeaconHitRequest extends BaseRequest {

        private final Beacon beacon;
        private final long time;

        public BeaconHitRequest(Context context, Beacon beacon, long time) {
            super(context);
            this.beacon = beacon;
            this.time = time;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            try {
                // time is sent only on the HTTP path; the EventSender request is built from the
                // beacon alone.
                if(PushPrefs.isDefaultBeaconXmpp(context)) {
                    new EventSender().send(contextRef.get(), RequestBuilder.buildBeaconHit(context, beacon));
                } else {
                    PushApiClient.sendBeaconHit(context, new EventRetryHandler(context, new ContextMessageHandler(context, TAG, "On beaconHit failure: "), beacon, "iBeaconHit"), beacon, time);
                }
            } catch (Exception e){
                LogEventsUtils.logError(TAG,"Issue sending  beacon hit : " + e.toString());
            }
        }

    }

    class BeaconExitRequest extends BaseRequest {

        private final Beacon beacon;
        private final long time;

        public BeaconExitRequest(Context context, Beacon beacon, long time) {
            super(context);
            this.beacon = beacon;
            this.time = time;
        }

        @Override
        public void execute() {
            Context context = this.contextRef.get();
            if (context == null) return;
            try {
                // Mirrors BeaconHitRequest with the exit builder and endpoint.
                if(PushPrefs.isDefaultBeaconXmpp(context)) {
                    new EventSender().send(contextRef.get(), RequestBuilder.buildBeaconExit(context, beacon));
                } else {
                    PushApiClient.sendBeaconExit(context, new EventRetryHandler(context, new ContextMessageHandler(context, TAG, "On beaconExit failure: "), beacon, "iBeaconExit"), beacon, time);
                }
            } catch (Exception e){
                LogEventsUtils.logError(TAG,"Issue sending  beacon exit : " + e.toString());
            }
        }

    }

    /**
     * Sends one batch of tags and puts them back into tagQueue when the failure callback or the
     * timeout is the first outcome.
     */
    class TagsHitRequest extends BaseRequest {
        private List<TagItem> tags;
        /**
         * Shared by the timeout runnable and the response callbacks; read and written only inside
         * markResponded.
         */
        private Boolean responded = false;

        public TagsHitRequest(Context context, List<TagItem> tags) {
            super(context);
            this.tags = tags;
        }


        /**
         * Returns true for exactly one caller, the first of timeout, failure or success; later
         * callers get false. Synchronized on this request, so the timer and the HTTP callback
         * cannot both claim it.
         */
        private synchronized boolean markResponded() {
            if (responded) return false;
            responded = true;
            return true;
        }

        @Override
        public void execute() {

            final Context context = this.contextRef.get();
            if (context == null) return;
            //if response doesnt come in 30 seconds, re-save the tags in the tagQueue
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler was created on the thread running execute, the apiHandlerThread
                    // looper, so this runs there after 30000 ms. Winning here means no response
                    // came: the tags are put back and the syncing flag cleared.
                    if (markResponded()){
                        tagQueue.flush(tags);
                        FileBackedStore.tagsSyncing = false;
                    }
                }
            }, 30000);

            PushApiClient.sendTags(context, new UnregisterAwareHandler(context, new TextResponseLoggingHandler(TAG, "On tagsHit failure: "){
                boolean succeeded = true;

                @Override
                    public void onFailure(int httpStatus, Header[] headers, String response, Throwable e){
                        super.onFailure(httpStatus, headers, response, e);
                        // Tags are put back only if the timeout has not already done so.
                        if (!markResponded()) return;
                        tagQueue.flush(tags);
                        succeeded = false;
                        FileBackedStore.tagsSyncing = false;
                    }

                    @Override
                    public void onSuccess(int httpStatus, Header[] headers, String response){
                        super.onSuccess(httpStatus, headers, response);
                        // Success clears the syncing flag and claims the request so the pending
                        // timeout does nothing.
                        FileBackedStore.tagsSyncing = false;
                        markResponded();
                    }
            }), tags);
        }

    }

    /**
     * Unlike TagsHitRequest there is no timeout: impressions go back to impressionQueue only from
     * the failure callback, each time it fires.
     */
    class ImpressionsHitRequest extends BaseRequest {
        private List<ImpressionItem> impressions;

        public ImpressionsHitRequest(Context context, List<ImpressionItem> impressions) {
            super(context);
            this.impressions = impressions;
        }

        @Override
        public void execute() {
            final Context context = this.contextRef.get();
            if (context == null) return;
            PushApiClient.sendImpressions(context, new UnregisterAwareHandler(context, new TextResponseLoggingHandler(TAG, "On impressionsHit failure: "){
                boolean succeeded = true;

                @Override
                public void onFailure(int httpStatus, Header[] headers, String response, Throwable e){
                    super.onFailure(httpStatus, headers, response, e);
                    impressionQueue.flush(impressions);
                    succeeded = false;
                    FileBackedStore.impressionsSyncing = false;
                }

                @Override
                public void onSuccess(int httpStatus, Header[] headers, String response){
                    super.onSuccess(httpStatus, headers, response);
                    FileBackedStore.impressionsSyncing = false;
                }
            }), impressions);
        }

    }

    public Context getContext() {
        return context;
    }

    /**
     * Goes through the tag tracker, which stores the item and decides when a batch is sent,
     * instead of going straight into requestQueue.
     */
    public void sendTag(String tagName, String siteId){
        tagQueue.track(tagName, siteId);
    }

    public void sendEvent(String eventCategory, String eventAction, String eventLabel) {
        requestQueue.offer(new EventHitRequest(context, eventCategory, eventAction, eventLabel));
        processPendingRequests();
    }

    /**
     * Both category and amount are null on this path.
     */
    public void sendAction(Context c, String actionName, Integer redeemLimit){
        sendAction(c, actionName, null, redeemLimit);
    }

    /**
     * amount is null on this path.
     */
    public void sendAction(Context c, String actionName, String category, Integer redeemLimit){
        sendAction(c, actionName, category, redeemLimit, null);
    }

    public void sendAction(Context c, String actionName, String category, Integer amount, Integer redeemLimit){
        // Uses the caller's context, not the one from init; the request holds it weakly.
        requestQueue.offer(new ActionHitRequest(c, actionName, category, amount, redeemLimit));
        processPendingRequests();
    }

    public void sendActionDelivered(Context c, String actionId){
        requestQueue.offer(new ActionDeliveredRequest(c, actionId));
        processPendingRequests();
    }

    /**
     * Queues a SyncRequest, whose execute calls the redeem endpoint with this key.
     */
    public void requestSync(Context context, String key){
        requestQueue.offer(new SyncRequest(context, key));
        processPendingRequests();
    }

    public void sendLocationHit(Context c, String eventId, Location l){
        requestQueue.offer(new LocationHitRequest(c, eventId, l));
        processPendingRequests();
    }

    public void sendLocationExit(Context c, String eventId, Location l){
        requestQueue.offer(new LocationExitRequest(c, eventId, l));
        processPendingRequests();
    }

    public void sendBeaconHit(Context c, Beacon b, long time){
        requestQueue.offer(new BeaconHitRequest(c, b, time));
        processPendingRequests();
    }

    public void sendBeaconExit(Context c, Beacon b, long time){
        requestQueue.offer(new BeaconExitRequest(c, b, time));
        processPendingRequests();
    }

    public void requestInbox(Context c){
        requestQueue.offer(new InboxRequest(c));
        processPendingRequests();
    }

    public void requestInboxBadge(Context c, WeakReference<Activity> activityRef){
        requestQueue.offer(new InboxBadgeRequest(c, activityRef));
        processPendingRequests();
    }

    public void sendLocationCheck(Context c, Location l){
        requestQueue.offer(new LocationCheckRequest(c, l));
        processPendingRequests();
    }

    /**
     * Sent directly, bypassing requestQueue and the enabled gate. Without a server device id,
     * session duration sending is cancelled and callback is not invoked here.
     */
    public void sendProperties(Context c, Map<Long, String> params, AsyncHttpResponseHandler callback) {
        if (!hasRegistration(c)) {
            SessionDurationTracker.cancelSending();
            return;
        }
        PushApiClient.sendStatistics(c, callback, params);
    }

    /**
     * Registered means a non-empty server device id is stored.
     */
    private boolean hasRegistration(Context context) {
        return !PushPrefs.getServerDeviceId(context).isEmpty();
    }

    /**
     * Adds an update and starts it only if it is alone and none is in flight. Example: idle with
     * an empty queue, the first call makes size 1 and starts it; a second call while updating is
     * true just waits in updateQueue. A null context is ignored.
     */
    public synchronized void enqueueUpdate(Context c){
        if (c == null) return;
        updateQueue.offer(new UpdateRequest(c.getApplicationContext()));
        if (updateQueue.size() == 1 && !updating) processUpdateQueue();
    }

    /**
     * Moves only the head of updateQueue into requestQueue and marks updating; the rest wait for
     * the next call. An empty updateQueue changes nothing, so updating keeps its value.
     */
    public synchronized void processUpdateQueue() {
        try {
            if (updateQueue.size() > 0) {
                if (requestQueue != null) {
                    updating = true;
                    requestQueue.offer(updateQueue.poll());
                }
                processPendingRequests();
            }
        } catch (NullPointerException npe) {
            LogEventsUtils.logDebug(TAG, "process update queue null");
            updating = false;
        }
    }


    /**
     * Synchronized on the same monitor as enqueueUpdate and processUpdateQueue.
     */
    public synchronized void setUpdating(boolean updating){
        this.updating = updating;
    }


    class UpdateRequest extends BaseRequest {

        protected UpdateRequest(Context context) {
            super(context);
        }

        /**
         * Sends the current device parameters to the server.
         */
        @Override
        public void execute() {
            Context context = this.contextRef.get();
            // With no context or no properties nothing is sent, so the flag is released and the
            // next update started here; without this, updating would stay true and later updates
            // would wait.
            if (context == null || DeviceInfoCollector.collectProperties(context).isEmpty()) {
                setUpdating(false);
                processUpdateQueue();
                return;
            }
            // Properties are collected a second time for the request, and the same emptiness check
            // is applied to this result.
            Map<String, String> params = DeviceInfoCollector.collectProperties(context);
            UnregisterAwareHandler handler = new UnregisterAwareHandler(context, new UpdateDeviceHandler(context, params));
            if (params.isEmpty()) {
                setUpdating(false);
                processUpdateQueue();
                return;
            }
            PushApiClient.updateDevice(context, handler, params);
        }
    }


    /**
     * Holds the context weakly so a queued request never keeps it alive; the default execute does
     * nothing.
     */
    abstract class BaseRequest {
        protected final WeakReference<Context> contextRef;
        protected BaseRequest(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public void execute() {
        }
    }
}
