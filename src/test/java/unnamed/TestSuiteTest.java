/*
 * Starts the SDK with an app id and asks it for the Test Suite, then builds the activity from the
 * intent that call recorded, so the splash can be checked. The version label is read once the main
 * looper has run its pending work. The close button stays hidden until another second of looper
 * time has passed, and a tap on it finishes the activity.
 */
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
        // On Robolectric, starting an activity only records its intent on the shadow. Nothing is
        // created until the activity is built from that intent below.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TestSuiteActivity.class.getName(), opened.getComponent().getClassName());

        Activity suite = Robolectric.buildActivity(TestSuiteActivity.class, opened).setup().get();
        // Runs what has been posted to the paused main looper so far. The splash's version text is
        // checked only after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SDK version 3.7.0", ((TextView) suite.findViewById(R.id.sdk_version)).getText().toString());
        View close = suite.findViewById(R.id.close);
        assertEquals(View.GONE, close.getVisibility());

        // Moves the main looper's clock on by one second and runs what was scheduled inside it.
        // The close button must turn visible within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, close.getVisibility());
        // a finger on the shown close button, dispatched to its window
        com.torvanor.iagent.HelpDeskTest.tap(close);
        assertTrue(suite.isFinishing());
    }
}
