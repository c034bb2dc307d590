/*
 * Abstract factory that builds items of type T from two strings and receives lists of loaded
 * items.
 */
package unnamed;

import java.util.List;

abstract class ItemSource<T> {
    public abstract T createItem(String name, String title);
    public abstract void onItemsLoaded(List<T> list);
}
