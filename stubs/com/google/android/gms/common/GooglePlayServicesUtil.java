package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' availability check: this host has the stand-ins, so SUCCESS. */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
