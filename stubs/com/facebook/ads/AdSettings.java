// Stand-in for the Facebook Audience Network SDK (not served): test mode and test devices.
package com.facebook.ads;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdSettings {
    public static final Set<String> testDevices = ConcurrentHashMap.newKeySet();

    public static boolean isTestMode(Context context) {
        return !testDevices.isEmpty();
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static void clearTestDevices() {
        testDevices.clear();
    }
}
