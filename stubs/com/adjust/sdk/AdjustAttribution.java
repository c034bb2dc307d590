package com.adjust.sdk;

/** Stand-in for Adjust's attribution: the tracker token the app reads. */
public class AdjustAttribution {
    public String trackerToken;
}
