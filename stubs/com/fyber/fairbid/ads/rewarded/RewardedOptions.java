// Stand-in for the FairBid ad mediation SDK (not served): rewarded show options (passed through only).
package com.fyber.fairbid.ads.rewarded;

public class RewardedOptions {
}
