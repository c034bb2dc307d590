// Stand-in for the FairBid ad mediation SDK (not served): the Test Suite screen FairBidSdk.showTestSuite opens (its fragments are in the tree).
package com.fyber.fairbid.sdk.testsuite;

import android.app.Activity;

public class TestSuiteActivity extends Activity {
}
