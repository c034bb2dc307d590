// Stand-in for the Verizon Media ads SDK (not served): log level and the activity state manager.
package com.verizon.ads;

public final class VASAds {
    private static final ActivityStateManager activityStateManager = new ActivityStateManager();
    public static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static ActivityStateManager getActivityStateManager() {
        return activityStateManager;
    }
}
