package com.ixledor.gta.deeplink;

import static org.junit.Assert.assertEquals;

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

/** A link "game:110" tapped outside while the app runs: the system hands it to the running MainActivity, which starts game 110. */
public class LinkToRunningAppTest extends AppTestBase {

    @Test
    public void gameLinkReachesTheRunningApp() {
        // The device's free storage (the host's part: Robolectric reports none).
        ShadowStatFs.registerStats(StorageManager.getStorageDir(), 100_000, 25_000, 25_000);
        enterLobby();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game:110")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // The system: a single-task activity that runs gets the link as a new intent, between pause and resume.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.activityInfo.launchMode);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnNewIntent(activity, link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        system.callActivityOnResume(activity);
        waitUntil("game 110 starting", () -> server.nrgs.received.contains("player/games/110/packages"));
    }
}
