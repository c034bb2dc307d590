package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' location services (fused location, geofencing). There is no
 * device: requests are recorded, the last location is whatever a test sets, geofences are kept in a map.
 */
public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
    private static final GeofencingClient geofencingClient = new GeofencingClient();

    public static GeofencingClient getGeofencingClient(Context context) {
        return geofencingClient;
    }

    public static class FusedLocationProviderApi {
        /** The requests made so far, by their PendingIntent. */
        public final Map<PendingIntent, LocationRequest> requests = new LinkedHashMap<>();
        /** What getLastLocation answers; null until a test sets a location. */
        public Location lastLocation;

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            requests.put(intent, request);
        }

        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation;
        }
    }

    public static class GeofencingApi {
        public void removeGeofences(GoogleApiClient client, List<String> requestIds) {
            geofencingClient.remove(requestIds);
        }
    }

    public static class GeofencingClient {
        /** The registered geofences, by request id. */
        public final Map<String, Geofence> geofences = new LinkedHashMap<>();

        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            for (Geofence g : request.getGeofences()) geofences.put(g.getRequestId(), g);
            return Task.forResult(null);
        }

        public Task<Void> removeGeofences(List<String> requestIds) {
            remove(requestIds);
            return Task.forResult(null);
        }

        void remove(List<String> requestIds) {
            for (String id : new ArrayList<>(requestIds)) geofences.remove(id);
        }
    }
}
