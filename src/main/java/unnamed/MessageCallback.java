package unnamed;

/**
 * Receives a single text message from a sender.
 */
public interface MessageCallback {
    void onMessage(String message);
}
