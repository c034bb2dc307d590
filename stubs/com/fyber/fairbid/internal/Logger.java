// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.util.Log;

public final class Logger {
    private static final String TAG = "FairBid";
    private static boolean enabled;

    public static void init(Activity activity) {
        enabled = Utils.isDebug(activity);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message, String detail) {
        Log.d(TAG, message + detail);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void trace(Throwable t) {
        Log.d(TAG, "trace", t);
    }

    public static void automation(String message) {
        Log.v(TAG, message);
    }

    public static void format(String format, Object... args) {
        Log.d(TAG, String.format(format.replace("%s", "%s"), args));
    }
}
