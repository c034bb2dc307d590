/*
 * Stores tracked items in a FileBackedStore and asks that store to send what it holds each time
 * the app comes to the foreground. track and flush add items to the store, with track building
 * each item through the ItemSource, which is also handed to the store when sending. Both
 * onFirstStarted and onFirstResumed trigger a send, and registerOnStart alone decides whether
 * stored tags or stored impressions are sent. The stop and pause callbacks do nothing.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

class LifecycleSourceBinder<T> implements ItemTracker<T>, LifecycleMonitor.LifecycleCallbacks {

    private final FileBackedStore<T> registry;
    private final ItemSource<T> source;
    private final boolean registerOnStart;

    public LifecycleSourceBinder(FileBackedStore<T> registry, ItemSource<T> source, boolean registerOnStart) {
        LifecycleMonitor.getInstance().addListener(this);
        this.registry = registry;
        this.source = source;
        this.registerOnStart = registerOnStart;
    }

    @Override
    public void track(String title, String value) {
        // title is passed as createItem's first parameter and value as its second.
        registry.add(source.createItem(title, value));
    }

    @Override
    public void flush(List<T> elements) {
        registry.addAll(elements);
    }

    @Override
    public void onFirstStarted(Activity activity) {
        if (registerOnStart) {
            // The raw cast lets the typed source pass to a store method that takes ItemSource
            // without a type argument.
            registry.sendStoredTags((ItemSource) source);
        } else {
            registry.sendStoredImpressions((ItemSource) source);
        }
    }

    @Override
    public void onLastStopped(Activity activity) {
        //nop
    }

    @Override
    public void onFirstResumed(Activity activity) {
        if (registerOnStart) {
            registry.sendStoredTags((ItemSource) source);
        } else {
            registry.sendStoredImpressions((ItemSource) source);
        }
    }

    @Override
    public void onLastPaused(Activity activity) {
        //nop
    }
}
