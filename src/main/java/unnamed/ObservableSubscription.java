package unnamed;

/**
 * Subscribes the specified {@link ValueObserver} to the provided {@link ValueObservable}
 * according to the specified {@link ActivationAction} interface.
 *
 * @param <T> the type of data the observer and observable expect to pass around.
 */
public class ObservableSubscription<T> implements ActivationAction {
    /**
     * May be null, in which case attach and detach do nothing.
     */
    private final ValueObservable<T> observable;
    private final ValueObserver<? super T> observer;

    /**
     * Creates a new {@link ActivationAction} implementation using the specified observable
     * and observer.
     *
     * @param observable a valid {@link ValueObservable} object
     * @param observer a valid {@link ValueObserver} object
     */
    public ObservableSubscription(
            ValueObservable<T> observable,
            ValueObserver<? super T> observer) {
        this.observable = observable;
        this.observer = observer;
    }

    @Override
    public void attach() {
        if (observable != null) {
            // The observer is passed on as given, even if null.
            observable.subscribe(observer);
        }
    }

    @Override
    public void detach() {
        if (observable != null) {
            // Unsubscribes the same observer that attach subscribed.
            observable.unsubscribe(observer);
        }
    }
}
