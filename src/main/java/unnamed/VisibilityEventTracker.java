package unnamed;

import android.app.Activity;

import java.util.List;

/** The push SDK's batching (visibility) tracker: items are stored and sent when the app leaves the foreground. */
class VisibilityEventTracker<T> implements EventTracker2<T>, LifecycleMonitor.LifecycleCallbacks {
    private final FileBackedStore<T> store;
    private final ItemSource<T> itemFactory;
    private final boolean tags;

    public VisibilityEventTracker(FileBackedStore<T> store, ItemSource<T> itemFactory, boolean tags) {
        LifecycleMonitor.getInstance().addListener(this);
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
    public void onLastPaused(Activity activity) { send(); }

    @Override
    public void onLastStopped(Activity activity) { send(); }
}
