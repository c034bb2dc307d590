/*
 * Sends one message over the connection on a background thread and keeps the send task for cancel.
 */
package unnamed;

class SendThread extends WebSocketThread<Void> {
    private final SignalR.Connection socket;
    private final Object message;

    static SendThread create(SignalR.Connection socket, Object message) {
        return new SendThread(socket, message);
    }

    private SendThread(SignalR.Connection socket, Object message) {
        super(SendThread.class.getSimpleName());
        this.socket = socket;
        this.message = message;
    }

    public void run() {
        super.run();
        // Nothing is sent unless both a connection and a message exist; otherwise task stays null.
        if (this.socket != null && this.message != null) {
            this.task = this.socket.send(this.message);
        }

    }
}
