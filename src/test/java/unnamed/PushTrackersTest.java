/*
 * Tests two ItemTracker implementations over the same FileBackedStore and ItemSource.
 * LifecycleSourceBinder stores a tracked tag and passes the stored list to the source's
 * onItemsLoaded once an activity start and stop go through LifecycleMonitor, and the store is then
 * empty. CallbackAdapter only appends to the store. onItemsLoaded collects items into sent, so
 * each test can see what was delivered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import ie.nordavex.extremepush.api.model.TagItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Push SDK trackers: tags are stored, and the visibility tracker sends them when the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTrackersTest {
    private final List<TagItem> sent = new ArrayList<>();
    private FileBackedStore<TagItem> store;
    private ItemSource<TagItem> source;

    @Before
    public void setUp() {
        // tagsSyncing is static and shared by every store, so it is reset before each test to keep
        // one test's value out of the next.
        FileBackedStore.tagsSyncing = false;
        // The nanoTime suffix gives each test its own file, so tags left in the app's files
        // directory are not read back.
        store = new FileBackedStore<>(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tags_" + System.nanoTime() + ".txt"), 10, TagItem.class);
        source = new ItemSource<TagItem>() {
            @Override
            public TagItem createItem(String name, String title) {
                return new TagItem(7, name, title);
            }

            @Override
            public void onItemsLoaded(List<TagItem> list) {
                sent.addAll(list);
            }
        };
    }

    @Test
    public void visibilityTrackerSendsStoredTagsWhenTheAppComesToTheForeground() {
        ItemTracker<TagItem> tracker = new LifecycleSourceBinder<>(store, source, true);
        tracker.track("level", "5");
        // Tracking alone sends nothing; delivery waits for the lifecycle events below.
        assertTrue(sent.isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LifecycleMonitor.getInstance().activityStarted(activity);
        LifecycleMonitor.getInstance().activityStopped(activity);

        assertEquals(1, sent.size());
        assertEquals("level", sent.get(0).tag);
        assertEquals("5", sent.get(0).value);
        // Once the tags are delivered the store is emptied.
        assertTrue(store.readList().isEmpty());
    }

    @Test
    public void manualTrackerOnlyStores() {
        ItemTracker<TagItem> tracker = new CallbackAdapter<>(store, source, true);
        tracker.track("a", "1");
        tracker.track("b", "2");

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LifecycleMonitor.getInstance().activityStarted(activity);
        LifecycleMonitor.getInstance().activityStopped(activity);

        // The same lifecycle events that make the binder send leave this tracker silent.
        assertTrue(sent.isEmpty());
        assertEquals(2, store.readList().size());
        // Both items are kept, in the order they were tracked.
        assertEquals("b", store.readList().get(1).tag);
    }
}
