package unnamed;

/**
 * A handle on scheduled or running work that can be called off.
 */
public interface Cancelable {
    void cancel();
}
