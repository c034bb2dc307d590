/*
 * Tracker that sends as soon as an item is recorded: track adds the item to the file-backed store
 * and at once asks the store to send. The instant flag picks the store path, sendStoredTags when
 * true and sendStoredImpressions when false; TrackerFactory passes true for tags. It registers
 * itself with LifecycleMonitor on construction and sends again when the last activity pauses or
 * stops, while flush puts returned items back into the store.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

class InstantEventTracker<T> implements ItemTracker<T>,  LifecycleMonitor.LifecycleCallbacks {
    private final FileBackedStore<T> store;
    private final ItemSource<T> itemFactory;
    private final boolean instant;

    public InstantEventTracker(FileBackedStore<T> store, ItemSource<T> itemFactory, boolean instant) {
        LifecycleMonitor.getInstance().addListener(this);
        this.store = store;
        this.itemFactory = itemFactory;
        this.instant = instant;
    }

    @Override
    public void track(String label, String value) {
        store.add(itemFactory.createItem(label, value));
        if(instant) {
            store.sendStoredTags((ItemSource)itemFactory);
            return;
        }
        store.sendStoredImpressions((ItemSource)itemFactory);
    }

    @Override
    public void flush(List<T> impressions) {
        store.addAll(impressions);
    }

    @Override
    public void onFirstStarted(Activity activity) {
        //do nothing
    }

    @Override
    public void onLastPaused(Activity activity) {
        if(instant) {
            store.sendStoredTags((ItemSource)itemFactory);
            return;
        }
        store.sendStoredImpressions((ItemSource)itemFactory);
    }

    @Override
    public void onLastStopped(Activity activity) {
        if(instant) {
            store.sendStoredTags((ItemSource)itemFactory);
            return;
        }
        store.sendStoredImpressions((ItemSource)itemFactory);
    }

    @Override
    public void onFirstResumed(Activity activity) {
        //do nothing
    }

}
