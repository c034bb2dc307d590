/*
 * Implements WebSocketConnector on SignalR. connect builds either a hub connection with a proxy or
 * a plain connection. It wires the connection's open, close, error and message events to the
 * WebSocketCallback and starts it on a ConnectThread. send and disconnect act on the connection
 * and proxy kept from the latest connect, each on its own thread, and send returns a Cancelable
 * for that thread's task.
 */
package unnamed;

import android.util.Log;

import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class SignalRConnector implements WebSocketConnector {
    private SignalR.Connection socket;
    private SignalR.HubProxy hubProxy;
    private TransportType transport;
    private boolean logging;
    private int readTimeout;
    private int connectTimeout;

    public SignalRConnector(boolean logging, TransportType transport, int connectTimeout, int readTimeout) {
        this.logging = logging;
        this.transport = transport;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        // Registers the Android platform component with SignalR each time a connector is built,
        // before any connection exists.
        SignalR.Platform.loadPlatformComponent(new SignalR.AndroidPlatformComponent());
    }

    public Cancelable connect(String url, Map<String, String> params, WebSocketCallback callback, boolean useHubProxy, String hubName) {
        SignalR.Logger logger;
        // With logging on, SignalR log lines go to Android's verbose log under tag SR as level and
        // message. Otherwise a NullLogger is passed.
        if (this.logging) {
            logger = new SignalR.Logger() {
                public void log(String message, SignalR.LogLevel logLevel) {
                    Log.v("SR", String.format("%s: %s", logLevel.toString(), message));
                }
            };
        } else {
            logger = new SignalR.NullLogger();
        }

        if (useHubProxy) {
            this.socket = new SignalR.HubConnection(url, this.encodeParams(params), false, logger, this.connectTimeout, this.readTimeout);
            // The proxy name is fixed. Whether a proxy exists later decides two things: messages
            // arrive through the receiveMessage subscription, and send can invoke hub methods.
            this.hubProxy = ((SignalR.HubConnection)this.socket).createHubProxy("hubProxy");
        } else {
            this.socket = new SignalR.Connection(url, this.encodeParams(params), logger, this.connectTimeout, this.readTimeout);
            this.hubProxy = null;
        }

        if (hubName != null) {
            this.socket.setHubName(hubName);
        }

        this.socket.connected(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onOpen();
                }

            }
        });
        this.socket.closed(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onClose();
                }

            }
        });
        this.socket.error(new SignalR.ErrorCallback() {
            public void onError(Throwable throwable) {
                if (callback != null) {
                    // Only the throwable's message text reaches the callback, or null when no
                    // throwable is given.
                    callback.onError(throwable != null ? throwable.getMessage() : null);
                }

            }
        });
        if (this.hubProxy != null) {
            this.hubProxy.on("receiveMessage", new SignalR.SubscriptionHandler<Object>() {
                public void run(Object message) {
                    if (callback != null && message != null) {
                        // JsonElement instances are forwarded as their string form, anything else
                        // unchanged; null messages are dropped.
                        if (message instanceof JsonElement) {
                            callback.onMessage(message.toString());
                        } else {
                            callback.onMessage(message);
                        }
                    }

                }
            }, Object.class);
        } else {
            this.socket.received(new SignalR.MessageHandler() {
                public void onMessageReceived(JsonElement message) {
                    if (callback != null && message != null) {
                        // Without a proxy, each received JSON value is passed on as its string
                        // form.
                        callback.onMessage(message.toString());
                    }

                }
            });
        }

        // Started last, so every handler is in place before the connection can raise events. The
        // returned Cancelable cancels the thread's SignalR task.
        final ConnectThread connectThread = ConnectThread.create(this.transport, this.socket, logger);
        connectThread.start();
        return new Cancelable() {
            public void cancel() {
                connectThread.cancel();
            }
        };
    }

    public void disconnect() {
        // Uses the connection from the latest connect. Before any connect it is null, and the
        // thread does nothing.
        DisconnectThread.create(this.socket).start();
    }

    public Cancelable send(final Object message, final String hubMethodName) {
        // The hub path needs both a proxy and a method name. Otherwise the message goes out as a
        // raw send on the connection, even when that connection is a hub connection.
        if (this.hubProxy != null && hubMethodName != null) {
            final HubSendThread thread = HubSendThread.create(this.hubProxy, hubMethodName, message);
            thread.start();
            return new Cancelable() {
                public void cancel() {
                    thread.cancel();
                }
            };
        } else {
            final SendThread thread = SendThread.create(this.socket, message);
            thread.start();
            return new Cancelable() {
                public void cancel() {
                    thread.cancel();
                }
            };
        }
    }

    /**
     * Only values are URL-encoded; keys go in as they are. For example, {playerId=a b} gives
     * "playerId=a+b", and further entries are joined with & in the map's iteration order. A null
     * or empty map gives null.
     */
    String encodeParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (query.length() > 0) {
                    query.append("&");
                }

                String key = entry.getKey();

                try {
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    query.append(String.format("%s=%s", key, value));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return query.toString();
        } else {
            return null;
        }
    }
}
