/*
 * Observable that also exposes a stream of subscription events. AddedEvent and RemovedEvent tell
 * which change happened, and each event holds the observer that was added or removed.
 */
package unnamed;

public interface SubscribableObservable<T> extends ValueObservable<T> {
    ValueObservable<SubscriptionEvent<T>> subscribers();

    static class SubscriptionEvent<T> {
        public final ValueObserver<? super T> observer;

        public SubscriptionEvent(ValueObserver<? super T> observer) {
            this.observer = observer;
        }
    }

    static class AddedEvent<T> extends SubscriptionEvent<T> {

        public AddedEvent(ValueObserver<? super T> observer) {
            super(observer);
        }
    }

    static class RemovedEvent<T> extends SubscriptionEvent<T> {

        public RemovedEvent(ValueObserver<? super T> observer) {
            super(observer);
        }
    }
}
