// Stand-in for the Vungle ad network SDK (not served): the version the adapter reads by reflection.
package com.vungle.warren;

public final class BuildConfig {
    public static final int VERSION_CODE = 60324;
}
