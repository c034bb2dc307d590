// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.ads;

public enum RequestFailure {
    NO_FILL, UNKNOWN, CONFIGURATION_ERROR, INTERNAL, NETWORK_ERROR, REMOTE_ERROR, TIMEOUT, SKIPPED, UNAVAILABLE, BAD_CREDENTIALS
}
