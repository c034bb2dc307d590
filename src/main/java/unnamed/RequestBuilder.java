/*
 * Turns each push-server call into a UTF-8 JSON request body. Every public builder starts from
 * base(), adds its own fields by chaining JSONObject.put, and hands the object to entity(), which
 * wraps its text in a StringEntity. location() and beacon() are shared helpers that add fields to
 * a body in place and return it for further chaining. The builders keep no state, so they can be
 * called in any order, and each reads the current PushPrefs values at the moment it runs.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import ie.nordavex.extremepush.api.model.ImpressionItem;
import ie.nordavex.extremepush.api.model.TagItem;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push SDK's request body builder: each call gives a JSON body with the app key,
 * the server device id and token, and the call's own values.
 */
public class RequestBuilder {

    /**
     * A new object is made on each call, so no two bodies share or alter one another.
     * JSONObject.put with a null value removes the key, so a preference that is null is left out
     * of the body rather than sent as JSON null.
     */
    private static JSONObject base(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appkey", PushPrefs.getServerAppKey(context));
        json.put("id", PushPrefs.getServerDeviceId(context));
        json.put("token", PushPrefs.getRegistrationId(context));
        return json;
    }

    /**
     * The JSON text is encoded with the named UTF-8 charset, which is where
     * UnsupportedEncodingException can come from.
     */
    private static HttpEntity entity(JSONObject json) throws UnsupportedEncodingException {
        return new StringEntity(json.toString(), "UTF-8");
    }

    /**
     * Returns the same object it was given, so calls can chain. A null location is allowed and
     * leaves the body without latitude and longitude.
     */
    private static JSONObject location(JSONObject json, Location location) throws JSONException {
        if (location != null) {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
        }
        return json;
    }

    /**
     * Unlike location(), this needs a non-null beacon, since its getters are called directly.
     */
    private static JSONObject beacon(JSONObject json, Beacon beacon) throws JSONException {
        return json.put("uuid", beacon.getUuid()).put("major", beacon.getMajor()).put("minor", beacon.getMinor());
    }

    public static HttpEntity buildRegistration(Context context) throws JSONException, UnsupportedEncodingException {
        JSONObject json = base(context);
        // Device properties are put after the base fields, so a property named appkey, id or token
        // would replace that base value.
        for (Map.Entry<String, String> e : DeviceInfoCollector.collectProperties(context).entrySet()) json.put(e.getKey(), e.getValue());
        return entity(json);
    }

    public static HttpEntity buildUpdate(Context context, Map<String, String> tags) throws JSONException, UnsupportedEncodingException {
        JSONObject json = base(context);
        // Tags share the top level with the base fields, so a tag named "id" would replace the
        // device id.
        for (Map.Entry<String, String> e : tags.entrySet()) json.put(e.getKey(), e.getValue());
        return entity(json);
    }

    public static HttpEntity buildLocationsCheck(Context context, Location location) throws JSONException, UnsupportedEncodingException {
        return entity(location(base(context), location));
    }

    public static HttpEntity buildLocationHitById(Context context, String locationId, Location location) throws JSONException, UnsupportedEncodingException {
        return entity(location(base(context).put("location_id", locationId), location));
    }

    public static HttpEntity buildLocationExitById(Context context, String locationId, Location location) throws JSONException, UnsupportedEncodingException {
        // Exit bodies are the hit bodies plus "exit": true; the two differ only by that flag.
        return entity(location(base(context).put("location_id", locationId).put("exit", true), location));
    }

    public static HttpEntity buildLocationHit(Context context, String eventName, Location location) throws JSONException, UnsupportedEncodingException {
        return entity(location(base(context).put("event", eventName), location));
    }

    public static HttpEntity buildLocationExit(Context context, String eventName, Location location) throws JSONException, UnsupportedEncodingException {
        return entity(location(base(context).put("event", eventName).put("exit", true), location));
    }

    /**
     * The timestamp is added after the beacon fields; the overloads without a timestamp parameter
     * send the same body without it.
     */
    public static HttpEntity buildBeaconHit(Context context, Beacon beacon, long timestamp) throws JSONException, UnsupportedEncodingException {
        return entity(beacon(base(context), beacon).put("timestamp", timestamp));
    }

    public static HttpEntity buildBeaconExit(Context context, Beacon beacon, long timestamp) throws JSONException, UnsupportedEncodingException {
        return entity(beacon(base(context), beacon).put("timestamp", timestamp).put("exit", true));
    }

    public static HttpEntity buildBeaconHit(Context context, Beacon beacon) throws JSONException, UnsupportedEncodingException {
        return entity(beacon(base(context), beacon));
    }

    public static HttpEntity buildBeaconExit(Context context, Beacon beacon) throws JSONException, UnsupportedEncodingException {
        return entity(beacon(base(context), beacon).put("exit", true));
    }

    /**
     * Carries only the base fields; buildInboxBadge produces an identical body.
     */
    public static HttpEntity buildInbox(Context context) throws JSONException, UnsupportedEncodingException {
        return entity(base(context));
    }

    public static HttpEntity buildInboxBadge(Context context) throws JSONException, UnsupportedEncodingException {
        return entity(base(context));
    }

    public static HttpEntity buildActionHit(Context context, String actionId, String url, Integer actionNum, Integer actionTime)
            throws JSONException, UnsupportedEncodingException {
        // The Integer values resolve to put(String, Object), so a null open or close removes that
        // key instead of failing. The url is sent under "button".
        return entity(base(context).put("action_id", actionId).put("button", url).put("open", actionNum).put("close", actionTime));
    }

    public static HttpEntity buildActionDelivered(Context context, String actionId) throws JSONException, UnsupportedEncodingException {
        return entity(base(context).put("action_id", actionId));
    }

    public static HttpEntity buildActionRedeem(Context context, String actionId) throws JSONException, UnsupportedEncodingException {
        return entity(base(context).put("action_id", actionId));
    }

    public static HttpEntity buildStatistics(Context context, Map<Long, String> sessions) throws JSONException, UnsupportedEncodingException {
        JSONObject stats = new JSONObject();
        // JSON keys are strings, so each Long key becomes its decimal text, for example 1234
        // becomes "1234"; the whole map is nested under "sessions".
        for (Map.Entry<Long, String> e : sessions.entrySet()) stats.put(String.valueOf(e.getKey()), e.getValue());
        return entity(base(context).put("sessions", stats));
    }

    public static HttpEntity buildEventHit(Context context, String eventId, String title, String value) throws JSONException, UnsupportedEncodingException {
        return entity(base(context).put("event", eventId).put("title", title).put("value", value));
    }

    public static HttpEntity buildImpressions(Context context, List<ImpressionItem> impressions) throws JSONException, UnsupportedEncodingException {
        JSONArray list = new JSONArray();
        // Each impression becomes its own object in the array, in list order, with its tag sent
        // under "impression".
        for (ImpressionItem i : impressions) list.put(new JSONObject().put("timestamp", i.timestamp).put("impression", i.tag).put("value", i.value));
        return entity(base(context).put("impressions", list));
    }

    public static HttpEntity buildTags(Context context, List<TagItem> tags) throws JSONException, UnsupportedEncodingException {
        JSONArray list = new JSONArray();
        // Same shape as the impressions array, but the tag keeps the key "tag".
        for (TagItem t : tags) list.put(new JSONObject().put("timestamp", t.timestamp).put("tag", t.tag).put("value", t.value));
        return entity(base(context).put("tags", list));
    }
}
