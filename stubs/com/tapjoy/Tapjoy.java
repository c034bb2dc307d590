// Stand-in for the Tapjoy ad network SDK (not served): connects at once; its placements hold content and show nothing.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private static boolean connected;
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    public static String getVersion() {
        return "12.6.0";
    }

    public static String getUserToken() {
        return "tapjoy-user-token";
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        // Succeeds for any non-empty key, at once, where Tapjoy contacts its server and reports
        // later.
        connected = sdkKey != null && !sdkKey.isEmpty();
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }
}
