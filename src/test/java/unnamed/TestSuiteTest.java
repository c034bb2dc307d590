package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.TestSuiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** FairBidSdk.showTestSuite opens the Test Suite on its splash, which offers to close after its minimum time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestSuiteTest {
    @Test
    public void testSuiteOpensOnTheSplashAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        FairBidSdk.start("1234").startSdk(app);

        FairBidSdk.showTestSuite(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TestSuiteActivity.class.getName(), opened.getComponent().getClassName());

        Activity suite = Robolectric.buildActivity(TestSuiteActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SDK version 3.7.0", ((TextView) suite.findViewById(R.id.sdk_version)).getText().toString());
        View close = suite.findViewById(R.id.close);
        assertEquals(View.GONE, close.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, close.getVisibility());
        // a finger on the shown close button, dispatched to its window
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        close.getLocationInWindow(at);
        float x = at[0] + close.getWidth() / 2f, y = at[1] + close.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        close.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        close.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(suite.isFinishing());
    }
}
