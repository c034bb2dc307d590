// Stand-in for the SignalR websocket client library (connections, hub proxies, transports), which is not served.
// The plainest behaviour that lets the callers run: a connection opens at once when started, sends complete at
// once, no message ever arrives, and stop() reports the close.
package unnamed;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public final class SignalR {
    private SignalR() {}

    public enum LogLevel { Critical, Error, Information, Verbose }

    public interface Logger {
        void log(String message, LogLevel level);
    }

    public static class NullLogger implements Logger {
        public void log(String message, LogLevel level) {}
    }

    public interface ErrorCallback {
        void onError(Throwable error);
    }

    public interface MessageHandler {
        void onMessageReceived(JsonElement message);
    }

    public interface SubscriptionHandler<T> {
        void run(T value);
    }

    public interface Action<T> {
        void run(T value) throws Exception;
    }

    /** A started operation; the stand-in's operations are already done when returned. */
    public static class Task<T> {
        private final CompletableFuture<T> future = new CompletableFuture<>();

        Task(T result) {
            future.complete(result);
        }

        public void cancel() {
            future.cancel(false);
        }

        public Task<T> done(Action<T> action) {
            try {
                if (!future.isCancelled()) action.run(future.get());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return this;
        }

        public T get() throws InterruptedException, ExecutionException {
            return future.get();
        }
    }

    public static class Transport {
        public Transport(Logger logger) {}
    }

    public static class WebsocketTransport extends Transport {
        public WebsocketTransport(Logger logger) { super(logger); }
    }

    public static class LongPollingTransport extends Transport {
        public LongPollingTransport(Logger logger) { super(logger); }
    }

    public static class ServerSentEventsTransport extends Transport {
        public ServerSentEventsTransport(Logger logger) { super(logger); }
    }

    public static class AndroidPlatformComponent {}

    public static class Platform {
        public static void loadPlatformComponent(AndroidPlatformComponent component) {}
    }

    public static class Connection {
        private Runnable onConnected, onClosed;

        public Connection(String url, String query, Logger logger, int connectTimeout, int readTimeout) {}

        public void setHubName(String hubName) {}

        public void connected(Runnable r) { onConnected = r; }

        public void closed(Runnable r) { onClosed = r; }

        public void error(ErrorCallback callback) {}

        public void received(MessageHandler handler) {}

        public Task<Void> start(Transport transport) {
            return start();
        }

        public Task<Void> start() {
            if (onConnected != null) onConnected.run();
            return new Task<>(null);
        }

        public void stop() {
            if (onClosed != null) onClosed.run();
        }

        public Task<Void> send(Object message) {
            return new Task<>(null);
        }
    }

    public static class HubConnection extends Connection {
        public HubConnection(String url, String query, boolean useDefaultUrl, Logger logger, int connectTimeout, int readTimeout) {
            super(url, query, logger, connectTimeout, readTimeout);
        }

        public HubProxy createHubProxy(String name) {
            return new HubProxy();
        }
    }

    public static class HubProxy {
        public <T> void on(String event, SubscriptionHandler<T> handler, Class<T> type) {}

        public <T> Task<T> invoke(Class<T> type, String method, Object[] args) {
            return new Task<>(null);
        }
    }
}
