// Stand-in for the IronSource ad network SDK (not served): an ad is always there, shows nothing and reports its callbacks.
package com.ironsource.sdk.utils;

public final class SDKUtils {
    public static String getSDKVersion() {
        return "6.10.0";
    }
}
