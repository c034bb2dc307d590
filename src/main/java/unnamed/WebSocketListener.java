/*
 * Receives the same connection events as WebSocketCallback, but messages come as Availability
 * objects.
 */
package unnamed;

public interface WebSocketListener {
    void onOpen();

    void onMessage(Availability message);

    void onError(String error);

    void onClose();
}
