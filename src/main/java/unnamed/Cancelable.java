package unnamed;

/**
 * A handle to a pending task or call; cancel() stops it if it has not yet run.
 */
public interface Cancelable {
    void cancel();
}
