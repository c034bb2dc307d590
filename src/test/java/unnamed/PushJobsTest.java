/*
 * Runs a push end to end on Robolectric. The device registers through the base class,
 * StandInServer sends a push, and its data is fed into GCMIntenService as intent extras. The
 * notification's tap is then replayed through NotificationOnClickHandlerService. The message
 * listener collects the values the SDK passes to the app, so the test can check that the deep link
 * arrives exactly once and that the server records the open under the push's id. A second push has
 * two buttons whose targets nothing handles; it checks that their taps are still reported.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ie.nordavex.extremepush.GCMIntenService;
import ie.nordavex.extremepush.NotificationOnClickHandlerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push: the SDK registers with the stand-in push service, a push is shown, and its tap opens the app with its deep link, once. */
public class PushJobsTest extends PushSdkTestBase {

    @Test
    public void registersShowsAPushAndOpensItsDeepLink() throws Exception {
        List<HashMap<String, String>> opened = new ArrayList<>();
        register(builder().setMessageListener((message, values, context) -> opened.add(values)));
        // The device id the SDK stored must be the server's only registered device, so the first
        // key is that device.
        assertEquals(PushPrefs.getServerDeviceId(app), server.push.devices.keySet().iterator().next());

        Map<String, String> data = server.push.send("Bonus", "Your bonus is waiting", "gta://coinshop");
        Intent push = new Intent(app, GCMIntenService.class);
        data.forEach(push::putExtra);
        // The push arrives as intent extras copied from the server's data map.
        Robolectric.buildService(GCMIntenService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bonus", shadowOf(shown).getContentTitle().toString());

        // The content intent is a PendingIntent; its saved intent is what a tap sends to the click
        // handler service.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(NotificationOnClickHandlerService.class, tap).create().startCommand(0, 1);
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The click handler starts the launch intent; setting up its activity lets the SDK see the
        // opened app and pass the push values to the listener.
        ActivityController<Activity> launched = Robolectric.buildActivity(Activity.class, launch).setup();
        waitFor(() -> !opened.isEmpty());
        assertEquals("gta://coinshop", opened.get(0).get("deeplink"));
        waitFor(() -> server.push.opened.contains(data.get("id")));

        // The activity it opened, paused and resumed again, does not hand the tapped push to the app a second time.
        launched.pause().resume();
        // Drains queued main-looper work, so any second delivery caused by the resume would
        // already be in opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.size());

        // Push buttons whose intent or link no installed app handles: their taps are still reported, the service does not crash.
        Map<String, String> button = server.push.send("Share", "Pass it on", null, Map.of("actions",
                "[{\"id\":\"b1\",\"title\":\"Go\",\"intent\":{\"action\":\"gta.test.NO_APP\"}},{\"id\":\"b2\",\"title\":\"Web\",\"url\":\"noapp://x\"}]"));
        Intent push2 = new Intent(app, GCMIntenService.class);
        button.forEach(push2::putExtra);
        Robolectric.buildService(GCMIntenService.class, push2).create().startCommand(0, 1);
        // The notification is posted under the push id parsed as an int, which is how this one is
        // found.
        Notification withButton = shadowOf(manager).getNotification(Integer.parseInt(button.get("id")));
        // With activity checking on, starting an intent that no installed activity resolves
        // throws, as on a device with no matching app.
        shadowOf(app).checkActivities(true);
        Robolectric.buildService(NotificationOnClickHandlerService.class, shadowOf(withButton.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        Robolectric.buildService(NotificationOnClickHandlerService.class, shadowOf(withButton.actions[1].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        waitFor(() -> server.push.opened.contains(button.get("id")));
    }
}
