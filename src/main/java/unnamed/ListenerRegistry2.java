package unnamed;

public interface ListenerRegistry2 {

    /**
     * Both dispatchers shown return themselves, so calls can be chained.
     */
    ListenerRegistry2 addListener(ActivationAction listener);

    /** Callers' names for {@link #addListener}. */
    default ListenerRegistry2 add(ActivationAction listener) {
        return addListener(listener);
    }

    default ListenerRegistry2 register(ActivationAction listener) {
        return addListener(listener);
    }

    default ListenerRegistry2 subscribe(ActivationAction listener) {
        return addListener(listener);
    }

    default ListenerRegistry2 attach(ActivationAction listener) {
        return addListener(listener);
    }

    default ListenerRegistry2 addSubscription(ActivationAction listener) {
        return addListener(listener);
    }
}
