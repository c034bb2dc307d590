package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;
import com.ixledor.gta.PermissionsActivity;

import ie.nordavex.extremepush.GCMIntenService;
import ie.nordavex.extremepush.NotificationOnClickHandlerService;
import ie.nordavex.extremepush.ui.OnclickPushActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * App tests of notifications tapped while the app runs: the push SDK talks to this test's stand-in; pushes arrive and
 * are tapped as on a device, and the app's launcher activity brings the running app back.
 */
public abstract class PushTestBase extends AppTestBase {
    /** The user went home: the app's activity is stopped behind the launcher. */
    private boolean away;

    /** The user presses home: the app's activity is paused and stopped. */
    protected void home() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        away = true;
    }

    /** The push network delivers this push's data to the device: the SDK shows it; returns the notification. */
    protected Notification receive(Map<String, String> push) {
        Application app = RuntimeEnvironment.getApplication();
        Intent delivery = new Intent(app, GCMIntenService.class);
        push.forEach(delivery::putExtra);
        Robolectric.buildService(GCMIntenService.class, delivery).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        return shadowOf(notifications).getNotification(Integer.parseInt(push.get("id")));
    }

    /**
     * The user taps the notification while the app runs: the SDK's tap service opens its trampoline, which starts the
     * SDK's activity class (the app's launcher) with the push; that brings the app back to the front.
     */
    protected void tapNotification(Notification shown) {
        Application app = RuntimeEnvironment.getApplication();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(NotificationOnClickHandlerService.class, shadowOf(shown.contentIntent).getSavedIntent())
                .create().startCommand(0, 1);
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(OnclickPushActivity.class.getName(), trampoline.getComponent().getClassName());
        if (!away) system.callActivityOnPause(activity);
        createFinishing(OnclickPushActivity.class, trampoline);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), launch.getComponent().getClassName());
        backThroughLauncher(launch);
    }

    /**
     * The app's launcher activity, started with this intent while the app runs in the background, brings the app's
     * activity back to the front in the system's order: one stopped (home) restarts and starts, then it gets the
     * launcher's intent and resumes.
     */
    protected void backThroughLauncher(Intent launch) {
        Application app = RuntimeEnvironment.getApplication();
        createFinishing(PermissionsActivity.class, launch);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        if (away) {
            system.callActivityOnRestart(activity);
            system.callActivityOnStart(activity);
            away = false;
        }
        system.callActivityOnNewIntent(activity, main);
        system.callActivityOnResume(activity);
        idle(20);
    }

    /** An activity that hands over to another and finishes in onCreate: the system goes straight on to its end. */
    private static void createFinishing(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
