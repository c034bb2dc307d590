// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.http;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

public final class FairBidHttpUtils {
    public static boolean isCleartextPermitted() {
        return Build.VERSION.SDK_INT < 23 || NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    public static boolean isCleartextPermitted(String host) {
        return Build.VERSION.SDK_INT < 24 ? isCleartextPermitted() : NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host);
    }
}
