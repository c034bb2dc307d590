// Stand-in for the FairBid ad mediation SDK (not served): the Test Suite screen FairBidSdk.showTestSuite opens (its fragments are in the tree).
package com.fyber.fairbid.sdk.testsuite;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/** Opens with the in-tree splash fragment (named here, as the SDK's screens load it). */
public class TestSuiteActivity extends Activity {
    static final String SPLASH_FRAGMENT = "unnamed.SplashFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(container.getId(), Fragment.instantiate(this, SPLASH_FRAGMENT))
                    .commit();
        }
    }
}
