/*
 * Adapts an ItemSource and a FileBackedStore to the ItemTracker interface: track builds one item
 * from a name and info and adds it to the store, and flush adds a whole list.
 */
package unnamed;

import java.util.List;

class CallbackAdapter<T> implements ItemTracker<T> {
    private final FileBackedStore<T> callback;
    private final ItemSource<T> parser;
    private final boolean enabled;

    public CallbackAdapter(FileBackedStore<T> callback, ItemSource<T> parser, boolean enabled) {
        this.callback = callback;
        this.parser = parser;
        this.enabled = enabled;
    }

    @Override
    public void track(String name, String info) {
        callback.add(parser.createItem(name, info));
    }

    @Override
    public void flush(List<T> items) {
        callback.addAll(items);
    }
}
