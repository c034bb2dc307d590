/*
 * Runs one download end to end against a local StandInServer, which is started before each test
 * and stopped after it. A DownloaderService built by Robolectric is given a hand-written item,
 * storage callbacks and a listener. The test then enqueues the item and waits until its unpacked
 * game.html appears under the storage directory. The listener records start, state and error
 * events as strings in events. The text of that list is the failure message of every assertion, so
 * a failed run shows what did arrive.
 */
package com.rennonex.downloader.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import standin.server.StandInServer;
import unnamed.DisplayInfo;
import unnamed.DownloadCallbacks;
import unnamed.DownloadErrorCode;
import unnamed.DownloadItem;
import unnamed.DownloadNotifications;
import unnamed.ItemDownloadListener;
import unnamed.FileDownloader;
import unnamed.FileManager;
import unnamed.StorageManager;

/** A game's package is fetched from the stand-in asset host by the download service and unpacked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameDownloadTest {
    /**
     * Started on port 0, so the system picks a free port; baseUrl() then gives the address that
     * the item's URL is built on.
     */
    private StandInServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsAndUnpacksTheGamePackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The instance is thrown away; the point is that it is constructed with the context before
        // the static getStorageDir() calls that follow.
        new StorageManager(context);
        // The device's free storage: 100 MB.
        ShadowStatFs.registerStats(StorageManager.getStorageDir(), 100_000, 25_000, 25_000);
        final DownloadItem item = new DownloadItem() {
            public String getName() { return "bookofradeluxe"; }
            public void setNeedsUpdate(boolean required) { }
            public String getDisplayName() { return "Book of Ra Deluxe"; }
            public boolean isRequired() { return false; }
            public String getUrl() { return server.baseUrl() + "/assets/bookofradeluxe_1.0.zip"; }
            public String getFileName() { return "bookofradeluxe_1.0.zip"; }
        };
        DownloadCallbacks storage = new DownloadCallbacks() {
            public void onProgress(String url, int progress, boolean last) { }
            public void onError(String url, DownloadErrorCode error, Object data) { }
            public void setPaused(String url, boolean paused) { }
            public void refresh() { }
            public DownloadNotifications.NotificationFactory getStatusListener() { return null; }
            // Only the item's own name, the same string passed to enqueue below, finds the item;
            // any other title gets null.
            public DownloadItem findDownload(String title) { return item.getName().equals(title) ? item : null; }
            public void removeDownload(String title) { }
        };
        ItemDownloadListener observer = new ItemDownloadListener() {
            // A null name is skipped, so only a named start is recorded; the check below looks for
            // exactly "started bookofradeluxe".
            public void onStarted(String name) { if (name != null) events.add("started " + name); }
            public void onStateChanged(String name, boolean completed) { events.add("state " + name + " " + completed); }
            public void onProgress(String name, int progress) { }
            public void onError(String name, DownloadErrorCode errorCode) { events.add("error " + name + " " + errorCode); }
            public void onPauseChanged(String name, boolean pausedByUser) { }
        };
        // create() runs onCreate, but the service is neither bound nor started; init supplies the
        // context, the activity, a FileDownloader, the listener, the storage callbacks and an
        // empty list.
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        service.init(context, () -> activity, new FileDownloader(new DisplayInfo(context), new FileManager()), observer, storage, new ArrayList<>());

        service.enqueue(item.getName());
        // Polls for up to 10 s of wall-clock time. The download runs off the main thread, while
        // the main looper is idled every 20 ms so that callbacks posted to it are delivered. The
        // loop ends early once game.html exists.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !new File(StorageManager.getStorageDir(), "bookofradeluxe/game.html").exists()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After the file appears, a further pause and idle let anything posted once unpacking ends
        // reach the listener before the checks.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.toString(), new File(StorageManager.getStorageDir(), "bookofradeluxe/game.html").exists());
        assertTrue(events.toString(), events.contains("started bookofradeluxe"));
        // No recorded event may begin with "error", even if the file arrived.
        assertEquals(events.toString(), false, events.stream().anyMatch(e -> e.startsWith("error")));
    }
}
