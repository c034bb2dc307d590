package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The push SDK on its own, against this test's stand-in push service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PushSdkTestBase {
    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // The host's setting: the push SDK talks to this test's stand-in push service.
        System.setProperty("xtremepush.server_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the SDK as the app does and waits until the device is registered. */
    void register(PushConnector.Builder builder) throws InterruptedException {
        builder.setForeground(true).startWithConfig(app);
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> !PushPrefs.getServerDeviceId(app).isEmpty());
    }

    PushConnector.Builder builder() {
        return new PushConnector.Builder(app.getString(resources.R.string.xtremepush_app_key), app.getString(resources.R.string.fcm_sender_id));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
