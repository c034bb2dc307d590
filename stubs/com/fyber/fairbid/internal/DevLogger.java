// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.internal;

import android.util.Log;

public final class DevLogger {
    public static void error(Throwable t, String message) {
        Log.e("FairBid", message, t);
    }
}
