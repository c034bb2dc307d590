/*
 * The setters here take any value unchecked, where Play services throws IllegalArgumentException
 * for a negative interval or displacement.
 */
package com.google.android.gms.location;

/** Stand-in for Google Play services' LocationRequest: holds the settings it is given. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval;
    private long fastestInterval;
    private float smallestDisplacement;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }

    public LocationRequest setInterval(long millis) { interval = millis; return this; }

    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }

    public LocationRequest setSmallestDisplacement(float meters) { smallestDisplacement = meters; return this; }

    public int getPriority() { return priority; }

    public long getInterval() { return interval; }

    public long getFastestInterval() { return fastestInterval; }

    public float getSmallestDisplacement() { return smallestDisplacement; }
}
