/*
 * Observable that also announces subscription changes. After each subscribe or unsubscribe it
 * emits an AddedEvent or RemovedEvent on subscribers(), even when the observer list did not
 * change, as for a duplicate subscribe.
 */
package unnamed;

public class NotifyingObservable<T> extends SimpleObservable<T> implements SubscribableObservable<T> {

    private final SimpleObservable<SubscribableObservable.SubscriptionEvent<T>> subscriberEvents = new SimpleObservable<>();

    @Override
    public ValueObservable<SubscribableObservable.SubscriptionEvent<T>> subscribers() {
        return subscriberEvents;
    }

    @Override
    public void subscribe(ValueObserver<? super T> observer) {
        super.subscribe(observer);
        subscriberEvents.emit(new AddedEvent<>(observer));
    }

    @Override
    public void unsubscribe(ValueObserver<? super T> observer) {
        super.unsubscribe(observer);
        subscriberEvents.emit(new RemovedEvent<T>(observer));
    }
}
