package unnamed;

/**
 * Called with each value an observable emits to this observer.
 */
public interface Observer2<T> {
    void onChanged(T newValue);
}
