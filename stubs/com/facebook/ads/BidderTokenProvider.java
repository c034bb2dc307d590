// Stand-in for the Facebook Audience Network SDK (not served): the bidder token sent with an auction.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return "audience-network-bidder-token";
    }
}
