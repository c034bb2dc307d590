/*
 * Static helpers that turn server response bodies, given as JSON text, into values, Message
 * objects or stored preferences. Each method builds a JSONObject from the string and catches JSON
 * and null-pointer failures, logging them and returning a fallback (null, an empty string, false,
 * a partial list, or -14 for codes) instead of throwing. parseMessage maps known keys onto Message
 * fields and all other keys into a data map, and parseResponseMessage applies it to each element
 * of "pushes". parseLocations and parseHtml also write to PushPrefs as a side effect. The -14
 * returned by parseCode is the value the failure handlers compare against.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import ie.nordavex.extremepush.api.model.LocationItem;
import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.ResponseMessage;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenience class for parsing responses.
 */
public class ResponseParser {

    /**
     * Returned by parseCode when the body cannot be parsed; the failure handlers treat it as the
     * absence of a server code.
     */
    protected static final int GCMErrorCode = -14;
    private static final String TAG = "egt";

    public static String parseDomain(String response) {
        try {
            JSONObject jRoot = new JSONObject(response);
            // Returns an empty string when "domain" is absent; null comes only from a parse
            // failure.
            return jRoot.optString("domain");
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logException(TAG, ex);
            return null;
        }
    }

    public static String parseResponseId(String response) {
        try {
            JSONObject jRoot = new JSONObject(response);

            // getInt throws when "code" is missing or not numeric, which ends in null; "id" is
            // read only for code 200 and must then be present.
            if (jRoot.getInt("code") == 200) {
                return jRoot.getString("id");
            } else {
                return null;
            }
        } catch (JSONException | NullPointerException e) {
            LogEventsUtils.logDebug(TAG, e.toString());
            return null;
        }
    }

    /**
     * Parses the iBeacon UUIDs listed in the server response.
     *
     * @param response the server response
     * @return the upper-cased UUIDs, or null if the response could not be parsed
     */
    public static TreeSet<String> parseIbeaconUuids(String response) {
        try {
            JSONObject jRoot = new JSONObject(response);
            JSONArray uuidsArray = jRoot.getJSONArray("ibeacon_uuids");
            int size = uuidsArray.length();
            // The Collator orders by locale collation, and the set drops entries that compare
            // equal, so the same UUID listed twice in different case is kept once.
            TreeSet<String> uuids = new TreeSet<>(Collator.getInstance());
            for (int i = 0; i < size; i++) {
                String uuid = uuidsArray.getString(i).toUpperCase();
                uuids.add(uuid);
            }

            return uuids;
        } catch (Exception e) {
            LogEventsUtils.logDebug(TAG, e.toString());
            return null;
        }
    }

    /**
     * Parses the server response for catching messages.\n
     * Response has variable format and mostly floating fields. It is expected to be a JSON structure.
     * Known keys are mapped onto the fields of the Message.
     * All other fields of the JSON-Object are parsed as a data map.\n
     *
     * @param response          the server response
     * @param contextRef        reference to the context used to look up the device id
     * @param allowNonXpushData flag changed to TRUE when parsing Messages from server response
     * @return the parsed message, or null
     */
    public static Message parseMessage(String response, WeakReference<Context> contextRef, boolean allowNonXpushData) {
        Message msg = new Message();
        LogEventsUtils.logDebug(TAG, "Catch message: " + response);

        Map<String, String> data = new HashMap<>();
        boolean isXPush = false;

        try {
            JSONObject jRoot = new JSONObject(response);
            // A payload carrying "xpush" together with "locations" or "ibeacon_uuids" is also
            // passed to PushMessageHandler as a 200 success, before field mapping and whatever
            // allowNonXpushData says.
            if (jRoot.has("xpush") && (jRoot.has("locations") || jRoot.has("ibeacon_uuids"))) {
                PushMessageHandler handler = new PushMessageHandler(contextRef.get());
                handler.onSuccess(200, null, response);
            }
            Iterator<String> iter = jRoot.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                switch (key) {
                    case "xpush":
                        isXPush = true;
                        break;
                    case "alert":
                        msg.text = jRoot.getString("alert");
                        break;
                    case "title":
                        msg.title = jRoot.getString("title");
                        break;
                    case "id":
                        msg.id = jRoot.getString("id");
                        break;
                    case "cid":
                        msg.campaignId = jRoot.getString("cid");
                        break;
                    case "deeplink":
                        msg.deeplink = jRoot.getString("deeplink");
                        break;
                    case "url":
                        msg.url = jRoot.getString("url");
                        break;
                    case "inapp":
                        // Every "_id_" in the value is replaced with the stored server device id.
                        msg.inapp = jRoot.getString("inapp").replaceAll("_id_", PushPrefs.getServerDeviceId(contextRef.get()));
                        break;
                    case "icon":
                        msg.icon = jRoot.getString("icon");
                        break;
                    case "badge":
                        msg.badge = jRoot.getString("badge");
                        break;
                    case "picture":
                        msg.picture = jRoot.getString("picture");
                        break;
                    case "sound":
                        msg.sound = jRoot.getString("sound");
                        break;
                    case "actions":
                        // The actions value is read as a string and split into separate JSON
                        // objects by brace counting.
                        JSONArray jsonArray = splitJsonObjects(jRoot.getString("actions"));
                        msg.addActions(jsonArray);
                        break;
                    case "um":
                        // With {"um":"inapp","u":"a/_id_"} the message gets inapp "a/" followed by
                        // the device id; any other "um" value copies "u", if present, into url.
                        if (jRoot.get(key).equals("inapp") && jRoot.has("u")) {
                            msg.inapp = jRoot.getString("u").replaceAll("_id_", PushPrefs.getServerDeviceId(contextRef.get()));
                            break;
                        }
                        if (jRoot.has("u")) {
                            msg.url = jRoot.getString("u");
                        }
                        break;
                    // Skipped so that "u" does not also end up in the data map.
                    case "u":
                        // handled together with "um"
                        break;
                    default:
                        // Every key not named above is copied into the data map as a string.
                        data.put(key, jRoot.getString(key));
                        break;
                }
            }
            msg.data = data;

            // The message is built fully first and discarded here when it lacks "xpush" and the
            // caller does not allow non-xpush data.
            if (!isXPush && !allowNonXpushData) {
                return null;
            }

            return msg;
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
            return null;
        }
    }

    public static ResponseMessage parseResponseMessage(String response, WeakReference<Context> contextRef) {
        try {
            JSONObject jRoot = new JSONObject(response);

            LogEventsUtils.logDebug(TAG, jRoot.toString());

            // Both "code" and "message" are required; if either is missing the whole response
            // parses to null.
            String code = jRoot.getString("code");
            String message = jRoot.getString("message");

            List<Message> messages = new ArrayList<>();

            // "pushes" is optional; when absent the message list is empty.
            JSONArray jPushes = jRoot.optJSONArray("pushes");

            if (jPushes != null) {
                int size = jPushes.length();

                for (int i = 0; i < size; i++) {
                    JSONObject jPush = jPushes.getJSONObject(i);
                    // Non-xpush pushes are allowed here; a push whose parsing fails adds a null
                    // entry to the list.
                    Message msg = parseMessage(jPush.toString(), contextRef, true);
                    messages.add(msg);
                }
            }

            return new ResponseMessage(code, message, messages);
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
            return null;
        }
    }

    /**
     * Collects the top-level JSON objects found in the string by counting braces.
     */
    public static JSONArray splitJsonObjects(String jString) {
        // Counts '{' and '}' characters; when the counts match, the span from the first '{' to
        // that '}' is parsed. For {"a":1},{"b":{"c":2}} the first object covers indices 0 to 6,
        // the counters reset, and the second object starts at the next '{'. Braces inside string
        // values are counted too, text between objects is ignored, and a span that fails to parse
        // is skipped.
        JSONArray jArray = new JSONArray();
        int open = 0;
        int close = 0;
        int startPos = 0;
        for (int i = 0; i < jString.length(); i++) {
            if (jString.substring(i, i + 1).equalsIgnoreCase("{")) {
                if (open == 0) {
                    startPos = i;
                }
                open++;
            }
            if (jString.substring(i, i + 1).equals("}")) {
                close++;
                if (close == open) {
                    try {
                        JSONObject jo = new JSONObject(jString.substring(startPos, i + 1));
                        jArray.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // startPos is overwritten by the next '{' while open is 0, so this value is
                    // not used as a start.
                    startPos = i;
                    open = close = 0;
                }
            }
        }
        return jArray;
    }

    /**
     * Parses the server response for the location initialization.<p>
     * Response has variable format and mostly floating fields. It is expected to be a JSON structure, which has one mandatory field, "locations" in witch there a list of location items has been added.
     *
     * @param jsonLocations the response JSON from the device locations creation REST call
     * @param context       context used to store the country uuid
     * @return the location item list
     */
    public static ArrayList<LocationItem> parseLocations(String jsonLocations, Context context) {
        ArrayList<LocationItem> locations = new ArrayList<>();

        try {
            // Whitespace around the body is removed before parsing.
            jsonLocations = jsonLocations.trim();
            JSONObject jLocations = new JSONObject(jsonLocations);
            JSONArray jLocationsArray = jLocations.getJSONArray("locations");

            int size = jLocationsArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jLocation = jLocationsArray.getJSONObject(i);
                LocationItem locationItem = new LocationItem();
                // id and title default to empty strings, while latitude, longitude and radius are
                // mandatory.
                locationItem.id = jLocation.optString("id", "");
                // A missing or non-numeric coordinate or radius throws, and the list built so far
                // is returned without storing country_uuid.
                locationItem.latitude = jLocation.getDouble("latitude");
                locationItem.longitude = jLocation.getDouble("longitude");
                locationItem.radius = (float) jLocation.getDouble("radius");
                locationItem.title = jLocation.optString("title");

                locations.add(locationItem);
            }
            String countryUuid = jLocations.optString("country_uuid", "");
            // The country uuid is stored only when present and non-empty.
            if (!countryUuid.isEmpty()) {
                PushPrefs.setCountryUuid(countryUuid, context);
            }
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
        }

        return locations;

    }

    /**
     * Parses the success flag of a server response\n
     * <p/>
     * Response is expected to be the JSON structure :\n
     * <C>\n{\n
     *   "success": true\n}
     * </C>
     *
     * @param response the server response
     * @return operation success status
     */
    public static boolean parseSuccess(String response) {
        try {
            LogEventsUtils.logDebug(TAG, "ParseSuccess Response "+ response);

            JSONObject jRoot = new JSONObject(response);

            // An absent "success" key gives false.
            return jRoot.optBoolean("success", false);
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
            return false;
        }
    }

    public static String parseHtml(String response, Context context) {
        try {
            JSONObject jRoot = new JSONObject(response);

            long max_age = jRoot.optLong("max_age", -1);
            // max_age defaults to -1 and is stored only when positive.
            if (max_age > 0) {
                PushPrefs.setInboxInvalidationInterval(max_age, context);
            }

            String baseUrl = jRoot.optString("base_url", null);
            // base_url is stored only when non-empty.
            if (!TextUtils.isEmpty(baseUrl)) {
                PushPrefs.setInboxUrl(baseUrl, context);
            }

            // The html text is returned even when the preferences above were updated; an absent
            // key gives an empty string.
            return jRoot.optString("html", "");
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logException(TAG, ex);
            return "";
        }
    }

    public static String parseBadge(String response) {
        try {
            JSONObject jRoot = new JSONObject(response);

            return jRoot.optString("badge", "");
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logException(TAG, ex);
            return "";
        }
    }

    public static int parseCode(String response) {
        try {
            JSONObject jRoot = new JSONObject(response);

            // For {"code":901} this gives 901, a JSON body without "code" gives -1, and a body
            // that cannot be parsed gives -14.
            return jRoot.optInt("code", -1);
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logDebug(TAG, ex.toString());
            return GCMErrorCode;
        }
    }

    public static String parseKey(String response) {
        try {
            JSONObject jRoot = new JSONObject(response);

            // An absent "key" gives an empty string.
            return jRoot.optString("key", "");
        } catch (JSONException | NullPointerException ex) {
            LogEventsUtils.logException(TAG, ex);
            return "";
        }
    }
}
