// Stand-in for the AppLovin SDK (not served): one instance per SDK key.
package com.applovin.sdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLovinSdk {
    public static final String VERSION = "9.11.0";
    private static final Map<String, AppLovinSdk> instances = new ConcurrentHashMap<>();

    private final AppLovinSdkSettings settings;
    private final AppLovinAdService adService = new AppLovinAdService();
    public String pluginVersion;
    public String mediationProvider;
    public boolean initialized;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // Settings passed after the first call for a key are ignored, and a null key is stored
        // under "null".
        return instances.computeIfAbsent(String.valueOf(sdkKey), key -> new AppLovinSdk(settings));
    }

    public void setPluginVersion(String version) {
        pluginVersion = version;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /**
     * Only sets the flag; nothing is set up, unlike the SDK, which initialises in the background.
     */
    public void initializeSdk() {
        initialized = true;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
