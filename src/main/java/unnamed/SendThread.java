package unnamed;

class SendThread extends WebSocketThread<Void> {
    private final enc socket;
    private final Object message;

    static SendThread create(enc socket, Object message) {
        return new SendThread(socket, message);
    }

    private SendThread(enc socket, Object message) {
        super(SendThread.class.getSimpleName());
        this.socket = socket;
        this.message = message;
    }

    /**
     * A null socket or message sends nothing and leaves task null, so cancel does nothing.
     */
    public void run() {
        super.run();
        if (this.socket != null && this.message != null) {
            this.task = this.socket.a(this.message);
        }

    }
}
