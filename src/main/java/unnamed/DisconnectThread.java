/*
 * Stops the connection on its own thread so the caller does not block. A null socket, as before
 * any connect, makes run do nothing.
 */
package unnamed;

class DisconnectThread extends WebSocketThread<Void> {
    private final SignalR.Connection socket;

    static DisconnectThread create(SignalR.Connection socket) {
        return new DisconnectThread(socket);
    }

    private DisconnectThread(SignalR.Connection socket) {
        super(DisconnectThread.class.getSimpleName());
        this.socket = socket;
    }

    public void run() {
        super.run();
        if (this.socket != null) {
            this.socket.stop();
        }

    }
}
