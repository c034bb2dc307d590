/*
 * Registers lifecycle actions with a dispatcher. Every other registration method is a default that
 * forwards to addListener, so an implementation supplies only that one method and each alias
 * behaves, and chains, exactly as it does.
 */
package unnamed;

public interface ActivationDispatcher {

    /**
     * Both dispatchers shown return themselves, so calls can be chained.
     */
    ActivationDispatcher addListener(ActivationAction listener);

    /** Callers' names for {@link #addListener}. */
    default ActivationDispatcher add(ActivationAction listener) {
        return addListener(listener);
    }

    default ActivationDispatcher register(ActivationAction listener) {
        return addListener(listener);
    }

    default ActivationDispatcher subscribe(ActivationAction listener) {
        return addListener(listener);
    }

    default ActivationDispatcher attach(ActivationAction listener) {
        return addListener(listener);
    }

    default ActivationDispatcher addSubscription(ActivationAction listener) {
        return addListener(listener);
    }
}
