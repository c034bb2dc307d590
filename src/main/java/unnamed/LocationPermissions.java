/*
 * Decides whether the app may use location: the feature must be enabled in PushPrefs, and both
 * coarse and fine location permissions must be granted. Below API 23, the permission states are
 * read directly. From API 23, ContextCompat is used, and if that method is missing at run time the
 * code requests no-power location updates through the GoogleConnector client, treating success as
 * granted. That fallback leaves the update request running, with its PendingIntent kept in
 * locationIntent. isLocationProviderEnabled separately checks whether GPS or network location is
 * switched on.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import ie.nordavex.extremepush.location.GeoLocationService;

public final class LocationPermissions {

    public static PendingIntent locationIntent;

    private LocationPermissions() {}

    private static String logTag = "ehh";


    /**
     * Checks if location functionality is enabled and both ACCESS_COARSE_LOCATION and
     * ACCESS_FINE_LOCATION are granted.
     *
     * @param context valid Context reference
     * @return true if permissions are configured correctly
     */
    public static boolean hasLocationPermission(Context context) {
        // Both permission states are read before the feature check, but only the pre-23 branch
        // uses them.
        int coarsePermission = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (!PushPrefs.isGeoEnabled(context)){
            LogEventsUtils.logDebug(logTag, "Location functionality not enabled in PushConnector");
            return false;
        }

        // Before API 23, permissions are granted at install time, so checkCallingOrSelfPermission
        // gives the final answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (coarsePermission == PackageManager.PERMISSION_GRANTED &&
                    finePermission == PackageManager.PERMISSION_GRANTED) {
                LogEventsUtils.logDebug(logTag, "Android < 23: Location permissions configured correctly");
                return true;
            } else {
                LogEventsUtils.logDebug(logTag, "Android < 23: Location permissions not configured correctly");
                return false;
            }
        } else {
            try {
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context,
                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LogEventsUtils.logDebug(logTag, "Android >= 23: Location permissions granted");
                    return true;
                } else {
                    LogEventsUtils.logDebug(logTag, "Android >= 23: Location permissions not granted");
                    return false;
                }

            } catch (NoSuchMethodError nsm) { //if v4 support library less than 23, try a test of requesting location updates

                try{
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER); //lowest priority of accuracy
                    locationRequest.setInterval(1); //update interval of 1 millisecond
                    Intent locationIntentTemp = new Intent(context, GeoLocationService.class);  //intent service called upon location update
                    locationIntentTemp.setAction("location_permission_check");
                    // requestCode 0 with FLAG_UPDATE_CURRENT reuses a matching existing
                    // PendingIntent and replaces its extras, so repeated checks share one intent.
                    locationIntent = PendingIntent.getService(context, 0, locationIntentTemp, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Without a connected client, nothing is requested and false is returned
                    // whatever the actual permission state.
                    if (GoogleConnector.isCreated() && GoogleConnector.getInstance().getClient().isConnected()) {
                        // A revoked permission makes this request throw, and the catch below turns
                        // that into false. Success leaves updates running at a 1 ms interval,
                        // delivered to GeoLocationService.
                        LocationServices.FusedLocationApi.requestLocationUpdates(GoogleConnector.getInstance().getClient(),
                            locationRequest, locationIntent);
                        LogEventsUtils.logDebug(logTag, "Android >= 23: Support-v4 < 23 but location permissions granted");
                        return true;

                    }else{
                        LogEventsUtils.logDebug(logTag, "Android >= 23: Support-v4 < 23, GoogleApiClient not connected");
                        return false;
                    }

                }catch(Exception e){
                    LogEventsUtils.logDebug(logTag, "Android >= 23: Support-v4 < 23 and location permissions manually revoked by user");
                    return false;
                }
            }
        }
    }

    /**
     * Checks in the device's GPS or network is enabled in device configuration
     *
     * @param locationManager LocationManager instance
     * @return true if either GPS or network provider is enabled
     */
    public static boolean isLocationProviderEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


}
