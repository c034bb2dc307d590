/*
 * Tracks whether the websocket is usable, guarding two flags with one lock so readers on other
 * threads see a consistent pair.
 */
package unnamed;

public class SocketConnection extends WebSocketMessageHandler {

    private final Object lock = new Object();

    private boolean connected;
    private boolean closing;

    public SocketConnection(AvailabilityFactory availabilityFactory, WebSocketListener webSocketListener) {
        super(availabilityFactory, webSocketListener);
    }

    @Override
    public void onOpen() {
        LogFacade.info("SOCKET STATUS: connected");
        synchronized (lock) {
            connected = true;
            // Opening clears any earlier closing request, and the flags change before the
            // superclass handler runs.
            closing = false;
        }
        super.onOpen();
    }

    @Override
    public void onClose() {
        LogFacade.info("SOCKET STATUS: disconnected");
        synchronized (lock) {
            connected = false;
            closing = false;
        }
        super.onClose();
    }

    /**
     * From here isConnectedAndOpen reports false until the next onOpen, even while still
     * connected.
     */
    public void markClosing() {
        synchronized (lock) {
            closing = true;
        }
    }

    public boolean isConnectedAndOpen() {
        synchronized (lock) {
            return connected && !closing;
        }
    }
}
