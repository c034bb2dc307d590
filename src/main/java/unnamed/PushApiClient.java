package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;

import ie.nordavex.extremepush.api.model.ImpressionItem;
import ie.nordavex.extremepush.api.model.TagItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Every call builds its body before posting. If building throws, nothing is posted, only a debug
 * line is logged, and the delegate is never called.
 */
final class PushApiClient {

    private static final String TAG = "egy";

    private static AsyncHttpClient asyncClient;
    private static SyncHttpClient syncClient;
    /**
     * Built once when the class loads: "Android ", the SDK level, a space, then the device brand.
     */
    private static String userAgent = "Android " + Build.VERSION.SDK_INT + " " + Build.BRAND;

    /**
     * Replaces both clients. The key set comes from prefs only through ensureClients, so changed
     * keys take effect only after this is called again.
     */
    public static void initClients(Set publicKeys) {
        asyncClient = new AsyncHttpClient();
        syncClient = new SyncHttpClient();
        try {
            // The key store is loaded empty from a null stream and password, then handed to the
            // factory together with the public keys.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            PinnedSocketFactory sf = new PinnedSocketFactory(trustStore, publicKeys);
            sf.setHostnameVerifier(PinnedSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            asyncClient.setSSLSocketFactory(sf);
            syncClient.setSSLSocketFactory(sf);
        } catch (GeneralSecurityException | IOException ex) {
            LogEventsUtils.logException(TAG, ex);
        }

        asyncClient.setUserAgent(userAgent);
        syncClient.setUserAgent(userAgent);
    }

    /**
     * Recreates both clients if either one is missing.
     */
    public static void ensureClients(Context context) {
        if (asyncClient == null || syncClient == null) {
            initClients(PushPrefs.getPublicKeys(context));
        }
    }

    /**
     * Sends the device id and other settings to the server.
     *
     * @param context Android context to obtain devices's details.
     */
    public static void registerDevice(Context context, AsyncHttpResponseHandler delegate) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/deviceCreate";
        try {
            ensureClients(context);
            // A null Context means the request is not grouped for cancellation by Context.
            asyncClient.post(null, url, RequestBuilder.buildRegistration(context), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Updates the device settings on the server.
     *
     * @param context Android context to obtain devices's details.
     */
    public static void updateDevice(Context context, AsyncHttpResponseHandler delegate, Map<String, String> tags) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/deviceUpdate";
        try {
            ensureClients(context);
            HttpEntity entity = RequestBuilder.buildUpdate(context, tags);
            // A null body means there is nothing to update. No request is made and the delegate is
            // never called.
            if (entity == null) {
                return;
            }
            asyncClient.post(null, url, entity, "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Checks the location of the device on the server.
     *
     * @param context  Android context to obtain devices's details.
     * @param location Location of the device.
     */
    public static void checkLocations(Context context, AsyncHttpResponseHandler delegate, Location location) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/locationsCheck";
        try {
            ensureClients(context);
            asyncClient.post(null, url, RequestBuilder.buildLocationsCheck(context, location), "application/json", delegate);
            // The location is dereferenced only for this log line, after the post has been issued.
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with location: " + location.getLatitude() + "," + location.getLongitude());
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends a location hit to the server.
     *
     * @param context  Android context to obtain devices's details.
     * @param locationId  id of the location where the device entered.
     */
    public static void sendLocationHit(Context context, AsyncHttpResponseHandler delegate, String locationId, Location location) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/locationHit";
        try {
            ensureClients(context);
            asyncClient.post(null, url, RequestBuilder.buildLocationHitById(context, locationId, location), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with locationId: " + locationId);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends a location exit to the server.
     *
     * @param context  Android context to obtain devices's details.
     * @param locationId  id of the location where the device exited.
     */
    public static void sendLocationExit(Context context, AsyncHttpResponseHandler delegate, String locationId, Location location) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/locationExit";
        try {
            ensureClients(context);
            asyncClient.post(null, url, RequestBuilder.buildLocationExitById(context, locationId, location), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with locationId: " + locationId);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends an iBeacon hit to the server.
     *
     * @param context Android context to obtain devices's details.
     * @param beacon  The discovered iBeacon.
     */
    public static void sendBeaconHit(Context context, AsyncHttpResponseHandler delegate, Beacon beacon, long timestamp) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/ibeaconHit";
        try {
            ensureClients(context);
            // On the main thread the async client is used. On any other thread the sync client
            // runs the request and the handler on the calling thread, blocking until both finish.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                asyncClient.post(null, url, RequestBuilder.buildBeaconHit(context, beacon, timestamp), "application/json", delegate);
            } else {
                syncClient.post(null, url, RequestBuilder.buildBeaconHit(context, beacon, timestamp), "application/json", delegate);
            }
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with beacon: " + beacon.getUuid() + ", " + beacon.getMajor() + ", " + beacon.getMinor());
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends an iBeacon exit to the server.
     *
     * @param context Android context to obtain devices's details.
     * @param beacon  The exited iBeacon.
     */
    public static void sendBeaconExit(Context context, AsyncHttpResponseHandler delegate, Beacon beacon, long timestamp) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/ibeaconExit";
        try {
            ensureClients(context);
            // Same thread choice as sendBeaconHit: async on the main thread, blocking elsewhere.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                asyncClient.post(null, url, RequestBuilder.buildBeaconExit(context, beacon, timestamp), "application/json", delegate);
            } else {
                syncClient.post(null, url, RequestBuilder.buildBeaconExit(context, beacon, timestamp), "application/json", delegate);
            }
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with beacon: " + beacon.getUuid() + ", " + beacon.getMajor() + ", " + beacon.getMinor());
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Fetches information for the device associated inbox
     *
     * @param context Android context to obtain devices's details.
     */
    public static void fetchInbox(Context context, AsyncHttpResponseHandler delegate) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/inboxMobile";
        try {
            ensureClients(context);
            asyncClient.post(null, url, RequestBuilder.buildInbox(context), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Fetches badges count for the device
     *
     * @param context Android context to obtain devices's details.
     */
    public static void fetchInboxBadge(Context context, AsyncHttpResponseHandler delegate) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/inboxBadge";
        try {
            ensureClients(context);
            asyncClient.post(null, url, RequestBuilder.buildInboxBadge(context), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends an action hit to the server.
     *
     * @param context    Android context to obtain devices's details.
     * @param actionId   the id of the pushed action.
     * @param url        the redirect url used to open the content
     * @param actionNum  the index of the action object.
     * @param actionTime the time the action was concluded.
     */
    public static void sendActionHit(Context context, AsyncHttpResponseHandler delegate, String actionId, String url, Integer actionNum, Integer actionTime) {
        // The url parameter goes into the request body, while the request itself is posted to
        // connectionUrl.
        String connectionUrl = PushPrefs.getServerUrl(context) + "/push/api/actionHit";
        try {
            ensureClients(context);
            asyncClient.post(null, connectionUrl, RequestBuilder.buildActionHit(context, actionId, url, actionNum, actionTime), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + connectionUrl + " with actionId: " + actionId);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    public static void sendActionDelivered(Context context, AsyncHttpResponseHandler delegate, String actionId) {
        String connectionUrl = PushPrefs.getServerUrl(context) + "/push/api/actionDelivered";
        try {
            ensureClients(context);
            asyncClient.post(null, connectionUrl, RequestBuilder.buildActionDelivered(context, actionId), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + connectionUrl + " with actionId: " + actionId);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    public static void sendActionRedeem(Context context, AsyncHttpResponseHandler delegate, String actionId) {
        String connectionUrl = PushPrefs.getServerUrl(context) + "/push/api/actionRedeem";
        try {
            ensureClients(context);
            asyncClient.post(null, connectionUrl, RequestBuilder.buildActionRedeem(context, actionId), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + connectionUrl + " with actionId: " + actionId);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends an statistics hit to the server with map of sessions
     *
     * @param context          Android context to obtain devices's details.
     * @param sessions map of sessions
     */
    public static void sendStatistics(Context context, AsyncHttpResponseHandler delegate, Map<Long, String> sessions) {
        String connectionUrl = PushPrefs.getServerUrl(context) + "/push/api/deviceStatistics";
        try {
            ensureClients(context);
            HttpEntity entity = RequestBuilder.buildStatistics(context, sessions);
            // A null body means every session lasted 0 seconds. isSending is cleared here because
            // no request, and so no response, follows.
            if (entity == null) {
                LogEventsUtils.logDebug(TAG, "Sessions of 0-second-duration have been ignored");
                SessionDurationTracker.isSending = false;
                return;
            }
            asyncClient.post(null, connectionUrl, entity, "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + connectionUrl);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            // Same reset on a build failure, so a later statistics attempt sees the flag cleared.
            SessionDurationTracker.isSending = false;
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends an event hit to the server.
     *
     * @param context Android context to obtain devices's details.
     * @param eventId the id of the event.
     * @param title   the title of the event.
     * @param value   the value of the event.
     */
    public static void sendEventHit(Context context, AsyncHttpResponseHandler delegate, String eventId, String title, String value) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/eventHit";
        try {
            ensureClients(context);
            asyncClient.post(null, url, RequestBuilder.buildEventHit(context, eventId, title, value), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with title: " + title);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends an impression hit to the server.
     *
     * @param context     Android context to obtain devices's details.
     * @param impressions the ids of the impressions.
     */
    public static void sendImpressions(Context context, AsyncHttpResponseHandler delegate, List<ImpressionItem> impressions) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/impressionsHit";
        try {
            ensureClients(context);
            HttpEntity requestEntity = RequestBuilder.buildImpressions(context, impressions);
            // The entity from buildImpressions is posted without a null check, unlike updateDevice
            // and sendStatistics.
            asyncClient.post(null, url, requestEntity, "application/json", delegate);
            // The list is logged through its toString, so the log shows each item's string form.
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with impression: " + impressions);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }

    /**
     * Sends an tag hit to the server.
     *
     * @param context Android context to obtain devices's details.
     * @param tags    the ids of the tags.
     */
    public static void sendTags(Context context, AsyncHttpResponseHandler delegate, List<TagItem> tags) {
        String url = PushPrefs.getServerUrl(context) + "/push/api/tagsHit";
        try {
            ensureClients(context);
            asyncClient.post(null, url, RequestBuilder.buildTags(context, tags), "application/json", delegate);
            LogEventsUtils.logDebug(TAG, "Sent request to: " + url + " with tag: " + tags);
        } catch (JSONException | UnsupportedEncodingException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }
    }
}
