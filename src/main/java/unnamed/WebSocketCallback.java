/*
 * Connection events: open, each incoming message, errors as text, and close.
 */
package unnamed;

public interface WebSocketCallback {
    void onOpen();

    void onMessage(Object message);

    void onError(String error);

    void onClose();
}
