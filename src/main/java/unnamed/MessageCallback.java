package unnamed;

/**
 * Receives a single text message from a sender.
 */
public interface MessageCallback {
    void onMessage(String message);

    /** The lobby's name for {@link #onMessage}. */
    default void handle(String message) {
        onMessage(message);
    }
}
