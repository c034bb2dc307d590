package com.google.android.gms.common;

/** Stand-in for Google Play services' exception when the services need an update. */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String message) { super(message); }
}
