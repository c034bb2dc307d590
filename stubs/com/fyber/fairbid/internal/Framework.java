// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.internal;

/** The plugin framework the app runs in (empty for a native app) and its version. */
public final class Framework {
    public static String framework;
    public static String frameworkVersion;
}
