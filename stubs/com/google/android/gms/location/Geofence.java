/*
 * Unlike Play services, whose Geofence.Builder.build() throws IllegalArgumentException when the
 * request id, region, transition types or expiration are unset, build() here accepts them unset
 * and leaves null or zero.
 */
package com.google.android.gms.location;

/** Stand-in for Google Play services' Geofence: a circle with an id and transition types. */
public class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expiration;
    private final int transitionTypes;

    private Geofence(Builder b) {
        requestId = b.requestId; latitude = b.latitude; longitude = b.longitude; radius = b.radius;
        expiration = b.expiration; transitionTypes = b.transitionTypes;
    }

    public String getRequestId() { return requestId; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    public long getExpirationDuration() { return expiration; }

    public int getTransitionTypes() { return transitionTypes; }

    public static class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expiration;
        private int transitionTypes;

        public Builder setRequestId(String id) { requestId = id; return this; }

        public Builder setCircularRegion(double lat, double lng, float radius) { latitude = lat; longitude = lng; this.radius = radius; return this; }

        public Builder setExpirationDuration(long millis) { expiration = millis; return this; }

        public Builder setTransitionTypes(int types) { transitionTypes = types; return this; }

        public Geofence build() { return new Geofence(this); }
    }
}
