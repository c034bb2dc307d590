package unnamed;

public class DispatcherFactory {

    public enum GamePhase {
        /**
         * The only phase. createStateDispatcher accepts it but does not use it.
         */
        GameStartEnd,
    }

    public enum LifecycleEvent {
        /**
         * EnterLeave pairs onEnter with attach and onLeave with detach. ResumePause pairs onResume
         * with attach and onPause with detach.
         */
        EnterLeave,
        ResumePause,
    }

    /**
     * Return a dispatcher object that listens for the specified activity lifecycle
     * event and attaches or detaches its listeners accordingly.
     *
     * @param lifecycle subscribe to {@code Activity} lifecycle events
     * @param event which event to subscribe to
     * @return a dispatcher object that activates its listeners based
     * on the specified lifecycle event.
     */
    public static ActivationDispatcher createLifecycleDispatcher(
            ListenerRegistry lifecycle,
            LifecycleEvent event) {
        // Every call builds a new dispatcher that registers itself with the registry, so each call
        // adds another registration.
        return new ActivityLifecycleDispatcher(lifecycle, event);
    }

    /**
     * Return a dispatcher object that listens for application state changes
     * and attaches or detaches its listeners accordingly.
     *
     * @param appStateSource subscribe to the application's state events
     * @param event the phase of interest; it does not change the returned dispatcher
     * @return a dispatcher object that activates its listeners based
     * on the application state.
     */
    public static ActivationDispatcher createStateDispatcher(
            AppStateSource appStateSource,
            GamePhase event) {
        // Registers a new listener with the source on every call.
        return new AppStateDispatcher(appStateSource);
    }
}
