package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ie.nordavex.extremepush.GCMIntenService;
import ie.nordavex.extremepush.NotificationOnClickHandlerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Push: the SDK registers with the stand-in push service, a push is shown, and its tap opens the app with its deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobsTest {
    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void registersShowsAPushAndOpensItsDeepLink() throws Exception {
        List<HashMap<String, String>> opened = new ArrayList<>();
        new PushConnector.Builder(app.getString(resources.R.string.xtremepush_app_key), app.getString(resources.R.string.fcm_sender_id))
                .setMessageListener((message, values, context) -> opened.add(values))
                .setForeground(true)
                .startWithConfig(app);
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> !PushPrefs.getServerDeviceId(app).isEmpty());
        assertEquals(PushPrefs.getServerDeviceId(app), server.push.devices.keySet().iterator().next());

        Map<String, String> data = server.push.send("Bonus", "Your bonus is waiting", "gta://coinshop");
        Intent push = new Intent(app, GCMIntenService.class);
        data.forEach(push::putExtra);
        Robolectric.buildService(GCMIntenService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bonus", shadowOf(shown).getContentTitle().toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(NotificationOnClickHandlerService.class, tap).create().startCommand(0, 1);
        Intent launch = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(Activity.class, launch).setup();
        waitFor(() -> !opened.isEmpty());
        assertEquals("gta://coinshop", opened.get(0).get("deeplink"));
        waitFor(() -> server.push.opened.contains(data.get("id")));
    }
}
