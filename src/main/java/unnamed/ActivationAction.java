package unnamed;

/**
 * Something a lifecycle dispatcher switches on and off: attach on enter/resume/start, detach on
 * leave/pause/stop.
 */
public interface ActivationAction {
    void attach();

    void detach();
}
