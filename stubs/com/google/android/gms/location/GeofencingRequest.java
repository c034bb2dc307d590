/*
 * build() here accepts an empty geofence list, where Play services throws IllegalArgumentException
 * when no geofence was added.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services' GeofencingRequest: the geofences and initial trigger. */
public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_EXIT = 2;
    private final List<Geofence> geofences;
    private final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() { return geofences; }

    public int getInitialTrigger() { return initialTrigger; }

    public static class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger = INITIAL_TRIGGER_ENTER;

        public Builder setInitialTrigger(int trigger) { initialTrigger = trigger; return this; }

        public Builder addGeofences(List<Geofence> list) { geofences.addAll(list); return this; }

        public GeofencingRequest build() { return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger); }
    }
}
