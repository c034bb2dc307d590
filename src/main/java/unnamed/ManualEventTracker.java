package unnamed;

import android.app.Activity;

import java.util.List;

/** The push SDK's manual tracker: items are stored; they go out only when send() is called. */
class ManualEventTracker<T> implements EventTracker2<T>, LifecycleMonitor.LifecycleCallbacks {
    private final FileBackedStore<T> store;
    private final ItemSource<T> itemFactory;
    private final boolean tags;

    public ManualEventTracker(FileBackedStore<T> store, ItemSource<T> itemFactory, boolean tags) {
        this.store = store;
        this.itemFactory = itemFactory;
        this.tags = tags;
    }

    @Override
    public void track(String label, String value) { store.add(itemFactory.createItem(label, value)); }

    @Override
    public void flush(List<T> items) { store.addAll(items); }

    void send() {
        if (tags) store.sendStoredTags((ItemSource) itemFactory);
        else store.sendStoredImpressions((ItemSource) itemFactory);
    }

    @Override
    public void onFirstStarted(Activity activity) {}

    @Override
    public void onFirstResumed(Activity activity) {}

    @Override
    public void onLastPaused(Activity activity) {}

    @Override
    public void onLastStopped(Activity activity) {}
}
