/*
 * Single-method binder taking an int and a ViewInfos.ListInfo list record.
 */
package unnamed;

public interface ItemBinder {
    void bind(int x, ViewInfos.ListInfo listInfo);
}
