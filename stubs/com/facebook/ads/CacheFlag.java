// Stand-in for the Facebook Audience Network SDK (not served): what an interstitial caches.
package com.facebook.ads;

public enum CacheFlag { NONE, ALL }
