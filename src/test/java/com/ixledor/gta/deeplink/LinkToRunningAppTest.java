package com.ixledor.gta.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.StorageManager;

/**
 * Links tapped outside while the app runs in front: the system hands them to the running MainActivity. The VIP link
 * opens the VIP screen at once, and only once (not again when the app comes back from home); "game:110" starts game 110.
 */
public class LinkToRunningAppTest extends AppTestBase {

    @Test
    public void linksReachTheRunningAppOnce() {
        // The device's free storage (the host's part: Robolectric reports none).
        ShadowStatFs.registerStats(StorageManager.getStorageDir(), 100_000, 25_000, 25_000);
        enterLobby();
        open("https://gta.example/link?target=OPEN&value=VIP");
        waitUntil("the VIP screen shown", () -> shownTexts().contains("VIP ADVANTAGES TITLE"));
        activity.onBackPressed();
        waitUntil("the VIP screen closed", () -> !shownTexts().contains("VIP ADVANTAGES TITLE"));

        // The user goes home and comes back: the system stops the activity, then restarts, starts and resumes it.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnRestart(activity);
        system.callActivityOnStart(activity);
        system.callActivityOnResume(activity);
        for (int i = 0; i < 100; i++) { drawFrame(); idle(20); }
        assertFalse("the VIP link acts again", shownTexts().contains("VIP ADVANTAGES TITLE"));

        open("game:110");
        waitUntil("game 110 starting", () -> server.nrgs.received.contains("player/games/110/packages"));
    }

    /** The link opened outside resolves to MainActivity, a single task: running in front, it gets it as a new intent, between pause and resume. */
    private void open(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.activityInfo.launchMode);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnNewIntent(activity, link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        system.callActivityOnResume(activity);
    }
}
