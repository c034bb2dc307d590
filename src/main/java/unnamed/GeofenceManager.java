/*
 * Maintains one exit geofence centred on the device's last known location, so leaving that circle
 * fires a location-check broadcast. refreshGeofence makes sure the GoogleConnector exists and is
 * connected. If it is not, it starts a connection; on Android O and later, onConnected then runs
 * onStartup. Otherwise it adds the geofence straight away. The static geofences list mirrors the
 * registered fence, and removeOldGeofence unregisters it before registering a new one at the
 * current location. addGeofence also reprocesses any stored fallback locations and saves the
 * location to preferences; it and onStartup take their context from PushConnector.appContextRef.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ie.nordavex.extremepush.beacons.BeaconLocationReceiver;
import ie.nordavex.extremepush.location.GeoLocationBroadcastReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GeofenceManager {

    public static final String TAG = "LocationsCheckGeofence";

    /**
     * Uses a fixed request ID, so registering again with it replaces the earlier fence of that ID,
     * and removal can target it by this name.
     */
    private static final String LOCATIONS_CHECK_GEOFENCE_REQUEST_ID = "XP_Location_GEO";

    /**
     * Null until a count is taken or a fence is added. Once set, it holds at most the one fence
     * built by addGeofence, which replaces the list each time.
     */
    private static ArrayList<Geofence> geofences;
    private static GeofenceManager instance;

    /**
     * Set by onStartup when location permission is missing.
     */
    public static boolean fallbackEnabled;

    private GeofenceManager() {

    }

    public static GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    public void refreshGeofence(Context context) {
        if (PushPrefs.isGeoEnabled(context)) {
            if (!GoogleConnector.isCreated())
                GoogleConnector.create(context);

            // If the client is neither connecting nor connected, this starts a connection and
            // leaves the fence to the connected callback. Otherwise the fence is added now. If the
            // client is still connecting, getLastKnownLocation returns null and addGeofence does
            // nothing.
            if (!GoogleConnector.getInstance().getClient().isConnecting() && !GoogleConnector.getInstance().getClient().isConnected())
                GoogleConnector.getInstance().connect();
            else
                addGeofence(GeoLocationScheduler.getInstance().getLastKnownLocation());
        }

        // Runs even when geo is disabled: on O and later, the beacon receiver is unregistered
        // whenever beacons are off.
        if (!PushPrefs.isBeaconEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BeaconLocationReceiver.getInstance().unregister(context);
        }
    }

    /**
     * Removal is asynchronous, and the list entry is dropped at once without waiting for the
     * result. A new fence is then added at the last known location, if there is one.
     */
    public void removeOldGeofence(WeakReference<Context> contextRef) {
        if (geofences != null && geofences.size() > 0) {
            ArrayList<String> list = new ArrayList<>();
            list.add(geofences.get(0).getRequestId());
            // Without a live context, this uses the GoogleApiClient removal call instead.
            // getInstance throws IllegalStateException if the connector was never created.
            if (contextRef != null && contextRef.get() != null) {
                LocationServices.getGeofencingClient(contextRef.get()).removeGeofences(list)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        LogEventsUtils.logDebug(TAG, "Old locationsCheck geo removed");
                                    } else {
                                        LogEventsUtils.logDebug(TAG, "Old locationsCheck geo not removed");
                                    }
                                } catch (Exception ex) {
                                    LogEventsUtils.logException(TAG, ex);
                                }
                            }
                        });
            } else {
                LocationServices.GeofencingApi.removeGeofences(GoogleConnector.getInstance().getClient(), list);
            }
            geofences.remove(0);
        }
        if(GeoLocationScheduler.getInstance().getLastKnownLocation()!=null) {
            addGeofence(GeoLocationScheduler.getInstance().getLastKnownLocation());
        }
    }

    /**
     * Replays the stored old locations through the response handler as if a 200 response had
     * arrived. It then adds a fence and sends a location check when no fence is known yet.
     */
    public void onStartup() {
        if (PushPrefs.getOldLocations(PushConnector.appContextRef.get()) != null && !PushPrefs.getOldLocations(PushConnector.appContextRef.get()).equals(""))
            new PushMessageHandler(PushConnector.appContextRef.get()).onSuccess(200, null, PushPrefs.getOldLocations(PushConnector.appContextRef.get()));

        // When the connector is not ready, getGeofenceCount starts a refresh and reports 1, which
        // skips this block.
        if (GeofenceManager.getInstance().getGeofenceCount(PushConnector.appContextRef.get()) == 0 && GeoLocationScheduler.getInstance().getLastKnownLocation() != null) {
            GeofenceManager.getInstance().addGeofence(GeoLocationScheduler.getInstance().getLastKnownLocation());
            ConnectionManager.getInstance().sendLocationCheck(PushConnector.appContextRef.get().getApplicationContext(), GeoLocationScheduler.getInstance().getLastKnownLocation());
        }

        if(!LocationPermissions.hasLocationPermission(PushConnector.appContextRef.get())){
            fallbackEnabled = true;
        }
    }

    /**
     * Returns 0 only when the list was unset and the connector is connected; in that case it
     * creates an empty list. If the connector is absent or not connected, it calls refreshGeofence
     * and reports 1 without setting the list, so the next call repeats the check.
     */
    public int getGeofenceCount(Context context) {
        if (geofences == null) {
            if (GoogleConnector.isCreated() && GoogleConnector.getInstance().isConnected()) {
                geofences = new ArrayList<>();
                return 0;
            } else {
                refreshGeofence(context);
                return 1;
            }
        }
        return geofences.size();
    }

    public void addGeofence(Location location) {
        if (PushConnector.appContextRef.get() != null) {
            if (location != null) {
                // Stored fallback locations are reprocessed each time a fence is added, before the
                // new location is saved.
                if (!TextUtils.isEmpty(PushPrefs.getFallbackLocations(PushConnector.appContextRef.get()))) {
                    new PushMessageHandler(PushConnector.appContextRef.get()).processLocations(ResponseParser.parseLocations(PushPrefs.getFallbackLocations(PushConnector.appContextRef.get()), PushConnector.appContextRef.get()));
                }
                PushPrefs.setLocation(location, PushConnector.appContextRef.get());
                geofences = new ArrayList<>();
                // The radius comes from the location-distance preference. The fence never expires
                // and fires only on exit.
                geofences.add(new Geofence.Builder()
                        .setRequestId(LOCATIONS_CHECK_GEOFENCE_REQUEST_ID)
                        .setCircularRegion(
                                location.getLatitude(),
                                location.getLongitude(),
                                PushPrefs.getLocationDistance(PushConnector.appContextRef.get())
                        )
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build()
                );
                // INITIAL_TRIGGER_EXIT makes the fence fire at once if the device is already
                // outside it when it is added.
                GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
                        .addGeofences(geofences)
                        .build();

                Intent intent = new Intent(PushConnector.appContextRef.get(), GeoLocationBroadcastReceiver.class);
                intent.setAction(GeoLocationScheduler.LOCATION_CHECK_ACTION);
                // Request code 0, with this action and this receiver, matches the PendingIntent
                // that setLocationCheckUpdates builds on Android O and later. FLAG_UPDATE_CURRENT
                // therefore returns and updates that same PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(PushConnector.appContextRef.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                LocationServices.getGeofencingClient(PushConnector.appContextRef.get()).addGeofences(geofencingRequest, pendingIntent)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // Geofences added
                                        LogEventsUtils.logDebug(TAG, "New LocationsCheck geo added");
                                    } else {
                                        // Geofences not added
                                        LogEventsUtils.logDebug(TAG, "New LocationsCheck geo not added");
                                    }
                                } catch (Exception ex) {
                                    LogEventsUtils.logException(TAG, ex);
                                }
                            }
                        });
            }
        }
    }
}
