/*
 * Maps a geofencing status code to a readable message. For the not-available code, it first moves
 * the stored old locations into the fallback slot, clears the old slot and reprocesses them, so
 * that side effect runs each time this code is looked up.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.location.GeofenceStatusCodes;

public class GeofenceErrorMessages {

    public static String getGeofenceErrorMessage(Context context, int i) {
        switch (i) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                try {
                    if (!TextUtils.isEmpty(PushPrefs.getOldLocations(context))) {
                        PushPrefs.setFallbackLocations(PushPrefs.getOldLocations(context), context);
                        PushPrefs.setOldLocations(context, null);

                        new PushMessageHandler(context.getApplicationContext()).processLocations(ResponseParser.parseLocations(PushPrefs.getFallbackLocations(context), context));
                    }
                } catch (Exception e) {
                    LogEventsUtils.logDebug("Geofence", "Did not initialise fallback procedure");
                }
                return "Geofence not available";

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
        }

        // Any other code falls through to here with the number appended. For example, code 5 gives
        // "Unknown geofence error. Code = 5".
        return "Unknown geofence error. Code = " + i;

    }
}
