package unnamed;

/**
 * A value source that pushes each emitted value to its subscribed observers.
 */
public interface ValueObservable<T> {
    void subscribe(Observer2<? super T> observer);
    void emit(T value);
    void unsubscribe(Observer2<? super T> observer);

    /** Callers' name for {@link #emit}. */
    default void post(T value) { emit(value); }
}
