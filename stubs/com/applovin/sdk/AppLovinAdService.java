// Stand-in for the AppLovin SDK (not served): every zone has an ad to load.
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        listener.adReceived(new AppLovinAd(zoneId));
    }
}
