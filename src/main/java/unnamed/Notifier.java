package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** The push SDK's handling of a registration reply: locations or iBeacon ids in it go to PushMessageHandler. */
public class Notifier {
    public static void handleResponse(String response, Context context) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("locations") || json.has("ibeacon_uuids")) new PushMessageHandler(context).onSuccess(200, null, response);
        } catch (JSONException ignored) {
        }
    }
}
