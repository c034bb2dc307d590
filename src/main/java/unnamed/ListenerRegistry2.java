package unnamed;

public interface ListenerRegistry2 {

    /**
     * Both dispatchers shown return themselves, so calls can be chained.
     */
    ListenerRegistry2 addListener(ActivationAction listener);
}
