package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust SDK: records the configuration, session state, tracked events and opened
 * links. There is no attribution server, so no attribution or deferred link ever arrives.
 */
public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<Uri> openedUrls = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) { config = adjustConfig; }

    public static void onResume() { resumed = true; }

    public static void onPause() { resumed = false; }

    public static void trackEvent(AdjustEvent event) { events.add(event); }

    public static void appWillOpenUrl(Uri url, Context context) {
        if (url != null) openedUrls.add(url);
    }
}
