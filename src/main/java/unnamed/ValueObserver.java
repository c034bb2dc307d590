/*
 * Receives each value an observable emits to it.
 */
package unnamed;

public interface ValueObserver<T> {
    void onChanged(T newValue);
}
