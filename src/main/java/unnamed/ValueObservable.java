/*
 * Push source: subscribed observers receive each value that is passed to emit.
 */
package unnamed;

public interface ValueObservable<T> {
    void subscribe(ValueObserver<? super T> observer);
    void emit(T value);
    void unsubscribe(ValueObserver<? super T> observer);

    /** Callers' name for {@link #emit}. */
    default void post(T value) { emit(value); }
}
