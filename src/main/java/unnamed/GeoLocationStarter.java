/*
 * Starts location monitoring. On Android O and later it refreshes the geofence through
 * GeofenceManager; earlier versions start GeoLocationService directly. A SecurityException is
 * logged and swallowed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ie.nordavex.extremepush.location.GeoLocationService;

public class GeoLocationStarter {
    private static String TAG = "ega";

    public static void startGeoLocationService(Context context) {
        Intent intent = new Intent(context, GeoLocationService.class);
        // The intent is used only on the pre-O path.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                GeofenceManager.getInstance().refreshGeofence(context);
            } else {
                context.startService(intent);
            }
        } catch (SecurityException e) {
            LogEventsUtils.logDebug(TAG, "Problem starting service");
        }
    }
}
