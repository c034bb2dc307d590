// Stand-in for the AppLovin SDK (not served): SDK settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public boolean verboseLogging;
    public boolean muted;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
