/*
 * Wraps a WebSocketCallback and forwards each event to it. After an error, it schedules one
 * delayed reconnect through the owning WebSocketClient. The last params and path are stored, so
 * the reconnect repeats the last connect. onOpen cancels any pending reconnect, and each error
 * cancels the previous reconnect thread before starting a new one.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

class ReconnectingCallback implements WebSocketCallback {
    private final Object lock = new Object();
    private final WebSocketCallback delegate;
    private final int maxDelay;
    /**
     * Weak, so this callback does not keep the client alive. If the client has been collected, the
     * reconnect task gets null and does nothing.
     */
    private final WeakReference<WebSocketClient> client;
    private Map<String, String> params;
    private boolean reconnectEnabled;
    private ReconnectingCallback.ReconnectThread reconnectThread;
    /**
     * Set true by onOpen and false by onClose, and false at the start. onError reconnects only
     * while it is false.
     */
    private boolean disconnected;
    private String path;

    public ReconnectingCallback(int maxDelay, WebSocketCallback callback, WebSocketClient client) {
        this.delegate = callback;
        this.maxDelay = maxDelay;
        this.client = new WeakReference<>(client);
    }

    void setParams(Map<String, String> params) {
        this.params = params;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setReconnectEnabled(boolean enabled) {
        synchronized(this.lock) {
            this.reconnectEnabled = enabled;
        }
    }

    boolean isReconnectEnabled() {
        synchronized(this.lock) {
            return this.reconnectEnabled;
        }
    }

    synchronized void cancelReconnect() {
        if (this.reconnectThread != null) {
            this.reconnectThread.cancel();
            this.reconnectThread = null;
        }

    }

    private static Callable<HttpResult> createReconnectTask(final WebSocketClient client, final Map<String, String> params, final String path, final ReconnectingCallback callback) {
        return new Callable<HttpResult>() {
            public HttpResult call() throws Exception {
                // Checked when the task runs, after the delay, so a disconnect during the wait
                // turns the reconnect into a no-op.
                if (client != null && callback.isReconnectEnabled()) {
                    LogFacade.info("WEBSOCKET: #### reconnecting: connect");
                    // Re-enters WebSocketClient.connect, which stores params and path again and
                    // re-enables reconnection on this same callback.
                    return client.connect(params, path);
                } else {
                    return null;
                }
            }
        };
    }

    public synchronized void onOpen() {
        this.disconnected = true;
        this.cancelReconnect();
        if (this.delegate != null) {
            this.delegate.onOpen();
        }

    }

    public synchronized void onError(String error) {
        this.cancelReconnect();
        if (this.delegate != null) {
            this.delegate.onError(error);
        }

        LogFacade.info("WEBSOCKET: #### error detected: " + error);
        boolean enabled = false;
        synchronized(this.lock) {
            enabled = this.reconnectEnabled;
        }

        // Reconnect only if the socket never opened and reconnecting is still wanted
        if (!this.disconnected && enabled && this.maxDelay >= 0) {
            // The client is read from the weak reference at this moment. maxDelay becomes the wait
            // in seconds before connecting.
            this.reconnectThread = new ReconnectingCallback.ReconnectThread(this.maxDelay, createReconnectTask(this.client.get(), this.params, this.path, this));
            this.reconnectThread.start();
        }

    }

    public synchronized void onClose() {
        this.disconnected = false;
        if (this.delegate != null) {
            this.delegate.onClose();
        }

    }

    public void onMessage(Object message) {
        if (this.delegate != null) {
            this.delegate.onMessage(message);
        }

    }

    static class ReconnectThread extends Thread {
        private final Object lock = new Object();
        private static int threadCount = 1;
        private final int delaySeconds;
        private Callable<HttpResult> task;
        private HttpResult connection;

        ReconnectThread(int delaySeconds, Callable<HttpResult> task) {
            this.delaySeconds = delaySeconds;
            this.task = task;
            // threadCount is shared by all instances, giving names such as ReconnectThread-1 and
            // ReconnectThread-2.
            this.setName("ReconnectThread-" + threadCount++);
        }

        /**
         * Interrupts the thread so a sleeping run wakes early. It then takes the lock, which waits
         * for a connect in progress to finish. It cancels that connect's response and clears the
         * task, so a run that has not reached the lock yet skips the connect.
         */
        synchronized void cancel() {
            if (!this.isInterrupted()) {
                this.interrupt();
                synchronized(this.lock) {
                    if (this.connection != null) {
                        this.connection.response.cancel();
                    }

                    this.connection = null;
                    this.task = null;
                }
            }

        }

        public void run() {
            // For example, delaySeconds 5 sleeps 5000 ms. An interrupt ends the sleep early and is
            // swallowed, and the task check below decides whether to connect.
            if (this.delaySeconds > 0) {
                try {
                    Thread.sleep((long)(this.delaySeconds * 1000));
                } catch (InterruptedException ignored) {
                }
            }

            synchronized(this.lock) {
                if (this.task != null) {
                    try {
                        // Any exception from the connect is dropped. The result is kept so cancel
                        // can stop its response.
                        this.connection = this.task.call();
                    } catch (Exception ignored) {
                    }
                }

                this.task = null;
            }

        }
    }
}
