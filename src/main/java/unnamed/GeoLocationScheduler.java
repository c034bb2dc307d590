package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import ie.nordavex.extremepush.location.GeoLocationBroadcastReceiver;
import ie.nordavex.extremepush.location.GeoLocationService;

import java.lang.ref.WeakReference;

/**
 * Singleton that requests fused-location updates through PendingIntents. From O upward the target
 * is GeoLocationBroadcastReceiver; below O it is GeoLocationService.
 */
public class GeoLocationScheduler {

    /**
     * Logger TAG.
     */
    protected static final String TAG = "efz";

    /**
     * Defines an update to fetch the location.
     */
    public static final String LOCATION_UPDATE_ACTION = "location_update";

    /**
     * Defines a last known location check.
     */
    public static final String LOCATION_CHECK_ACTION = "location_check";

    /**
     * Defines a check of any changed permision in the app.
     */
    public static final String LOCATION_PERMISSION_CHECK_ACTION = "location_permission_check";

    private static GeoLocationScheduler instance;

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;

    /**
     * Static, so all callers share one budget of three retries.
     */
    private static int retryCount = 0;

    private GeoLocationScheduler() {
    }

    /**
     * Get singleton instance of this class.
     *
     * @return Instance
     */
    public static GeoLocationScheduler getInstance() {
        if (instance == null) {
            instance = new GeoLocationScheduler();
        }
        return instance;
    }

    /**
     * Sets the location updates and queries. Without the location permission the check is
     * retried up to three times on Android M and above.
     *
     * @param context   Context
     * @param interval  Interval in minutes
     * @param distance  Distance
     * @param rate      Rate in seconds
     */
    public void startLocationChecks(final Context context, final long interval, final float distance, final long rate) {


        if(context != null){
            // Stores the application context rather than the passed one, held weakly;
            // GeofenceManager reads it back from PushConnector.appContextRef.
            PushConnector.appContextRef = new WeakReference<Context>(context.getApplicationContext());
        }

        if (!LocationPermissions.hasLocationPermission(context)) {
            // Below M, a missing permission schedules nothing and is never retried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Up to three retries. The fourth firing resets the count to 0, so a later
                        // call starts fresh. The delay treats interval as seconds: interval 15
                        // waits 15 s.
                        if (retryCount < 3) {
                            retryCount++;
                            LogEventsUtils.logDebug(TAG, "Retrying location check");
                            startLocationChecks(context, interval, distance, rate);
                        } else {
                            retryCount = 0;
                        }
                    }
                }, interval * SECOND);
            }

        } else {
            // Permission is present, so the retry budget is cleared.
            retryCount = 0;
            setLocationCheckUpdates(context, interval, distance);
            // Rate-based updates are added only when low-power geo is off; a rate of 0 or less
            // disables them.
            if (!PushPrefs.isLowPowerGeo(context) && rate > 0)
                setLocationCheckRate(context, rate);
        }
    }

    /**
     * Sets the location update. This actively executes a location check in the background and
     * triggers a location check every time one of the distances it reached. The interval is set
     * by minutes.
     *
     * @param context   Context
     * @param interval  Minutes of interval
     * @param distance  Minimum distance for triggers
     */
    private void setLocationCheckUpdates(Context context, long interval, float distance) {
        try {
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            // Interval is in minutes: 10 gives 600000 ms, with the fastest interval at 300000 ms.
            request.setInterval(interval * MINUTE);
            request.setFastestInterval((interval * MINUTE) / 2);
            request.setSmallestDisplacement(distance);
            PendingIntent mLocationPendingIntent = null;
            // Both PendingIntents use request code 0 and FLAG_UPDATE_CURRENT. The action is part
            // of Intent equality, so this CHECK request and the UPDATE request in
            // setLocationCheckRate stay distinct.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(context, GeoLocationBroadcastReceiver.class);
                serviceIntent.setAction(GeoLocationScheduler.LOCATION_CHECK_ACTION);
                mLocationPendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent serviceIntent = new Intent(context, GeoLocationService.class);
                serviceIntent.setAction(GeoLocationScheduler.LOCATION_CHECK_ACTION);
                mLocationPendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // When the client is not connected, the request is dropped; the caller has to call
            // again once connected.
            if (GoogleConnector.getInstance().getClient().isConnected()) {
                LogEventsUtils.logDebug(TAG, "Google API Connected - setLocationCheckUpdates");
                LocationServices.FusedLocationApi.requestLocationUpdates(GoogleConnector.getInstance().getClient(), request, mLocationPendingIntent);
            } else {
                LogEventsUtils.logDebug(TAG, "Google API NOT Connected - setLocationCheckUpdates");
            }
        } catch (Exception ex) {
            // Any exception is logged and swallowed, including a SecurityException from a revoked
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogEventsUtils.logDebug(TAG, "Location runtime permission revoked?");
            }
            LogEventsUtils.logError(TAG, ex.getMessage());
        }
    }

    /**
     * Sets the rate of location checks in seconds. If you set this rate the application will
     * update the last location in periodical intervals without tracking location stages
     * described in {@link #setLocationCheckUpdates(Context, long, float)}.
     *
     * @param context Context
     * @param rate    Rate in seconds
     */
    private void setLocationCheckRate(Context context, long rate) {
        try {
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Rate is in seconds: 30 gives 30000 ms. No fastest interval is set here.
            request.setInterval(rate * 1000);
            PendingIntent mLocationPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(context, GeoLocationBroadcastReceiver.class);
                serviceIntent.setAction(GeoLocationScheduler.LOCATION_UPDATE_ACTION);
                mLocationPendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent serviceIntent = new Intent(context, GeoLocationService.class);
                serviceIntent.setAction(GeoLocationScheduler.LOCATION_UPDATE_ACTION);
                mLocationPendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (GoogleConnector.getInstance().getClient().isConnected()) {
                LogEventsUtils.logDebug(TAG, "Google API Connected - setLocationCheckRate");
                LocationServices.FusedLocationApi.requestLocationUpdates(GoogleConnector.getInstance().getClient(), request, mLocationPendingIntent);
            } else {
                LogEventsUtils.logDebug(TAG, "Google API NOT Connected - setLocationCheckRate");
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogEventsUtils.logDebug(TAG, "Location runtime permission revoked?");
            }
            LogEventsUtils.logError(TAG, ex.getMessage());
        }
    }

    /**
     * Get the last known location from Play Services. Returns null if Google Play Services
     * could not resolve the last location. It also makes sure that Google Play Services
     * are connected before calling for the location.
     *
     * @return Location
     */
    public Location getLastKnownLocation() {
        // Returns null when the connector is not created, not connected, or the call throws;
        // callers must handle null.
        Location mLastLocation = null;
        try {
            // Checked first because getInstance throws when the connector does not exist.
            if (GoogleConnector.isCreated()) {
                if (GoogleConnector.getInstance().getClient().isConnected()) {
                    LogEventsUtils.logDebug(TAG, "Google API Connected - getLastKnownLocation");
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(GoogleConnector.getInstance().getClient());
                } else {
                    LogEventsUtils.logDebug(TAG, "Google API NOT Connected - getLastKnownLocation");
                }
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogEventsUtils.logDebug(TAG, "Location runtime permission revoked?");
            }
            LogEventsUtils.logError(TAG, ex.getMessage());
        }

        return mLastLocation;
    }
}
