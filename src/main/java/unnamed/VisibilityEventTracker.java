package unnamed;

import android.app.Activity;

/** The push SDK's batching (visibility) tracker: items are stored and sent when the app leaves the foreground. */
class VisibilityEventTracker<T> extends ManualEventTracker<T> {

    public VisibilityEventTracker(FileBackedStore<T> store, ItemSource<T> itemFactory, boolean tags) {
        super(store, itemFactory, tags);
        LifecycleMonitor.getInstance().addListener(this);
    }

    @Override
    public void onLastPaused(Activity activity) { send(); }

    @Override
    public void onLastStopped(Activity activity) { send(); }
}
