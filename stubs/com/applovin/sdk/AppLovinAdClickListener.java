// Stand-in for the AppLovin SDK (not served): ad callbacks.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
