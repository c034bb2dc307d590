// Stand-in for the SignalR websocket client library (connections, hub proxies, transports), which is not served.
// It talks to the stand-in server's socket endpoints (standin.server.SocketHub) over plain http, whatever transport is
// asked for: POST <url>/connect?<query> opens a connection, GET <url>/poll?connectionId= waits for the messages the
// server has for it (a JSON array), POST <url>/send?connectionId= sends a message or a hub call {"H","M","A"}, POST
// <url>/abort?connectionId= closes it. A ws(s):// url is asked as http(s)://.
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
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

    /** A started operation; the stand-in's operations are done (or failed) when returned. Cancelling a start closes that connection. */
    public static class Task<T> {
        private final CompletableFuture<T> future = new CompletableFuture<>();
        private final Runnable onCancel;

        Task(T result) {
            this(result, null, null);
        }

        Task(T result, Throwable failure, Runnable onCancel) {
            this.onCancel = onCancel;
            if (failure != null) future.completeExceptionally(failure);
            else future.complete(result);
        }

        public void cancel() {
            future.cancel(false);
            if (onCancel != null) onCancel.run();
        }

        /** Runs the action with the result; a failed or cancelled operation runs nothing. */
        public Task<T> done(Action<T> action) {
            try {
                if (!future.isCancelled() && !future.isCompletedExceptionally()) action.run(future.get());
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
        /**
         * This does nothing here; in the library it installs the platform component that the
         * client's http traffic then goes through.
         */
        public static void loadPlatformComponent(AndroidPlatformComponent component) {}
    }

    public static class Connection {
        private static final Gson GSON = new Gson();
        private final String url, query;
        private final Logger logger;
        private final int connectTimeoutMs, readTimeoutMs;
        private String hubName;
        private Runnable onConnected, onClosed;
        private ErrorCallback onError;
        private MessageHandler onReceived;
        private volatile String connectionId;

        /** The timeouts are in seconds. */
        public Connection(String url, String query, Logger logger, int connectTimeout, int readTimeout) {
            this.url = url.replaceFirst("^ws", "http").replaceAll("/+$", "");
            this.query = query;
            this.logger = logger;
            this.connectTimeoutMs = Math.max(connectTimeout, 1) * 1000;
            this.readTimeoutMs = Math.max(readTimeout, 1) * 1000;
        }

        public void setHubName(String hubName) { this.hubName = hubName; }

        public void connected(Runnable r) { onConnected = r; }

        public void closed(Runnable r) { onClosed = r; }

        public void error(ErrorCallback callback) { onError = callback; }

        public void received(MessageHandler handler) { onReceived = handler; }

        public Task<Void> start(Transport transport) {
            return start();
        }

        /** Opens the connection, reports it connected and starts polling for its messages. */
        public Task<Void> start() {
            String id;
            try {
                String q = String.join("&", java.util.Arrays.stream(new String[] {query,
                        hubName != null ? "hub=" + enc(hubName) : null, hubs()}).filter(p -> p != null && !p.isEmpty()).toArray(String[]::new));
                id = JsonParser.parseString(call("POST", "connect", q, null)).getAsJsonObject().get("ConnectionId").getAsString();
            } catch (IOException | RuntimeException e) {
                logger.log("connect failed: " + e, LogLevel.Error);
                if (onError != null) onError.onError(e);
                return new Task<>(null, e, null);
            }
            connectionId = id;
            if (onConnected != null) onConnected.run();
            Thread poller = new Thread(() -> poll(id), "SignalR poll " + id);
            poller.setDaemon(true);
            poller.start();
            return new Task<>(null, null, () -> close(id));
        }

        /** Polls until the connection is closed; a failed poll is tried again a few times before the connection counts as lost. */
        private void poll(String id) {
            int failures = 0;
            while (id.equals(connectionId)) {
                JsonArray messages;
                try {
                    messages = JsonParser.parseString(call("GET", "poll", "connectionId=" + enc(id), null)).getAsJsonArray();
                    failures = 0;
                } catch (IOException | RuntimeException e) {
                    boolean unknown = e.getMessage() != null && e.getMessage().endsWith("status 404");
                    // Three failed polls in a row are each retried after 200 ms, and a fourth
                    // failure or any 404 ends the connection at once; the library instead passes
                    // through a reconnecting state.
                    if (!unknown && ++failures < 4) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException i) {
                            return;
                        }
                        continue;
                    }
                    if (id.equals(connectionId)) {
                        logger.log("connection lost: " + e, LogLevel.Error);
                        connectionId = null;
                        if (onError != null) onError.onError(e);
                        if (onClosed != null) onClosed.run();
                    }
                    return;
                }
                for (JsonElement m : messages) if (id.equals(connectionId)) deliver(m);
            }
        }

        /** The hubs of the connection's proxies for the connect query ("hubs=a,b"), or null. */
        String hubs() {
            return null;
        }

        /** A plain connection hands each message to the received handler. */
        void deliver(JsonElement message) {
            if (onReceived != null) onReceived.onMessageReceived(message);
        }

        private void close(String id) {
            if (!id.equals(connectionId)) return;
            connectionId = null;
            try {
                call("POST", "abort", "connectionId=" + enc(id), null);
            } catch (IOException e) {
                logger.log("abort failed: " + e, LogLevel.Information);
            }
            if (onClosed != null) onClosed.run();
        }

        public void stop() {
            String id = connectionId;
            if (id != null) close(id);
        }

        public Task<Void> send(Object message) {
            try {
                post(GSON.toJsonTree(message));
                return new Task<>(null);
            } catch (IOException e) {
                if (onError != null) onError.onError(e);
                return new Task<>(null, e, null);
            }
        }

        /** Sends a JSON body on the open connection and gives the server's answer. */
        String post(JsonElement body) throws IOException {
            String id = connectionId;
            if (id == null) throw new IOException("not connected");
            return call("POST", "send", "connectionId=" + enc(id), body.toString());
        }

        private String call(String method, String op, String q, String body) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/" + op + (q.isEmpty() ? "" : "?" + q)).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(connectTimeoutMs);
            // A poll is held open by the server for a while before it answers.
            c.setReadTimeout(readTimeoutMs + 5000);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
            } else if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(0);
                c.getOutputStream().close();
            }
            int status = c.getResponseCode();
            if (status != 200) throw new IOException(method + " " + op + ": status " + status);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        static String enc(String s) {
            return URLEncoder.encode(s, StandardCharsets.UTF_8);
        }
    }

    public static class HubConnection extends Connection {
        private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>();

        /**
         * useDefaultUrl is ignored here; in the library, a true value appends its default signalr
         * path to the url.
         */
        public HubConnection(String url, String query, boolean useDefaultUrl, Logger logger, int connectTimeout, int readTimeout) {
            super(url, query, logger, connectTimeout, readTimeout);
        }

        public HubProxy createHubProxy(String name) {
            HubProxy proxy = new HubProxy(this, name);
            proxies.put(name.toLowerCase(), proxy);
            return proxy;
        }

        @Override
        String hubs() {
            return proxies.isEmpty() ? null : "hubs=" + enc(String.join(",", proxies.keySet()));
        }

        /** A hub message {"H": hub, "M": method, "A": [args]} goes to the handler its hub proxy has for the method. */
        @Override
        void deliver(JsonElement message) {
            if (message.isJsonObject() && message.getAsJsonObject().has("M")) {
                JsonObject m = message.getAsJsonObject();
                HubProxy proxy = proxies.get(m.has("H") ? m.get("H").getAsString().toLowerCase() : "");
                if (proxy != null) proxy.dispatch(m.get("M").getAsString(), m.has("A") ? m.getAsJsonArray("A") : new JsonArray());
            } else {
                super.deliver(message);
            }
        }
    }

    public static class HubProxy {
        private final HubConnection connection;
        private final String hubName;
        private final Map<String, SubscriptionHandler<Object>> handlers = new ConcurrentHashMap<>();
        private final Map<String, Class<?>> types = new ConcurrentHashMap<>();

        HubProxy(HubConnection connection, String hubName) {
            this.connection = connection;
            this.hubName = hubName;
        }

        @SuppressWarnings("unchecked")
        public <T> void on(String event, SubscriptionHandler<T> handler, Class<T> type) {
            handlers.put(event.toLowerCase(), (SubscriptionHandler<Object>) handler);
            types.put(event.toLowerCase(), type);
        }

        void dispatch(String method, JsonArray args) {
            SubscriptionHandler<Object> handler = handlers.get(method.toLowerCase());
            if (handler != null && args.size() > 0) handler.run(convert(args.get(0), types.get(method.toLowerCase())));
        }

        /** Calls a hub method with these arguments; the task holds the server's result "R". */
        public <T> Task<T> invoke(Class<T> type, String method, Object[] args) {
            JsonObject call = new JsonObject();
            call.addProperty("H", hubName);
            call.addProperty("M", method);
            call.add("A", Connection.GSON.toJsonTree(args));
            try {
                JsonElement answer = JsonParser.parseString(connection.post(call));
                JsonElement r = answer.isJsonObject() ? answer.getAsJsonObject().get("R") : null;
                return new Task<>(r == null || r.isJsonNull() ? null : type.cast(convert(r, type)));
            } catch (IOException | RuntimeException e) {
                return new Task<>(null, e, null);
            }
        }

        /** As the JSON element itself when asked for Object or JsonElement, else converted to the type. */
        private static Object convert(JsonElement value, Class<?> type) {
            if (type == null || type == Object.class || JsonElement.class.isAssignableFrom(type)) return value;
            return Connection.GSON.fromJson(value, type);
        }
    }
}
