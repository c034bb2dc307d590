package unnamed;

class DisconnectThread extends WebSocketThread<Void> {
    private final enc socket;

    static DisconnectThread create(enc socket) {
        return new DisconnectThread(socket);
    }

    private DisconnectThread(enc socket) {
        super(DisconnectThread.class.getSimpleName());
        this.socket = socket;
    }

    /**
     * A null socket, as when disconnect comes before any connect, does nothing.
     */
    public void run() {
        super.run();
        if (this.socket != null) {
            this.socket.l();
        }

    }
}
