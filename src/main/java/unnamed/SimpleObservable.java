package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleObservable<T> implements ValueObservable<T> {
    private final List<ValueObserver<? super T>> observers = new LinkedList<>();

    @Override
    public void emit(T value) {
        // Null values are dropped and reach no observer.
        if(value != null) {
            // Iterating over a copy lets an observer subscribe or unsubscribe during delivery; the copy alone is taken
            // under the lock, so an observer that waits for another thread's lock never holds up that thread's unsubscribe.
            List<ValueObserver<? super T>> copy;
            synchronized (observers) {
                copy = new ArrayList<>(observers);
            }
            for(ValueObserver<? super T> observer : copy) {
                observer.onChanged(value);
            }
        }
    }

    @Override
    public void subscribe(ValueObserver<? super T> observer) {
        if(observer == null) {
            return;
        }
        synchronized (observers) {
            // Duplicates are ignored, so each observer gets a value once.
            if(!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    @Override
    public void unsubscribe(ValueObserver<? super T> observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }
}
