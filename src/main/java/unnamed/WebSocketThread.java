/*
 * Base for threads that keep the SignalR task they start. cancel stops that task, and does nothing
 * before run has stored one.
 */
package unnamed;

abstract class WebSocketThread<T> extends Thread {
    protected SignalR.Task<T> task;

    WebSocketThread(String threadName) {
        super(threadName);
    }

    void cancel() {
        if (this.task != null) {
            this.task.cancel();
        }

    }
}
