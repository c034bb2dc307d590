package unnamed;

/**
 * Attaches the specified {@link DependencyCollector} to the provided {@link DataModel}
 * according to the specified {@link ActivationAction} interface.
 *
 */
public class ObserverAttachment implements ActivationAction {
    private final DataModel observable;
    private final String[] keys;
    private final DependencyCollector observer;

    /**
     * Creates a new {@link ActivationAction} implementation using the specified observable
     * and observer.
     *
     * @param observable a valid {@link DataModel} object
     * @param observer a valid {@link DependencyCollector} object
     * @param keys the keys to bind updates to; with none the observer is added without a key
     */
    public ObserverAttachment(
            DataModel observable,
            DependencyCollector observer,
            String... keys) {
        this.observable = observable;
        this.keys = keys;
        this.observer = observer;
    }

    @Override
    public void attach() {
        // If either the model or the observer is null, nothing is added, and detach likewise
        // removes nothing.
        if ((observable == null)
                || (observer == null)) {
            return;
        }

        final int keyCount = keys.length;
        // With no keys, a single registration under a null key is made instead of one per key.
        if (keyCount > 0) {
            for (final String key : keys) {
                observable.addObserver(observer, key);
            }
        } else {
            observable.addObserver(observer, null);
        }
    }

    @Override
    public void detach() {
        if ((observable == null)
                || (observer == null)) {
            return;
        }

        // Mirrors attach key for key, so detach removes exactly what attach added.
        final int keyCount = keys.length;
        if (keyCount > 0) {
            for (final String key : keys) {
                observable.removeObserver(observer, key);
            }
        } else {
            observable.removeObserver(observer, null);
        }
    }
}
