package unnamed;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Each connect replaces socket, so disconnect and send act on the most recent connection.
 */
public class SignalRConnector implements WebSocketConnector {
    private enc socket;
    private eoj hubProxy;
    private TransportType transport;
    private boolean logging;
    private int readTimeout;
    private int connectTimeout;

    public SignalRConnector(boolean logging, TransportType transport, int connectTimeout, int readTimeout) {
        this.logging = logging;
        this.transport = transport;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        enr.a(new eod());
    }

    /**
     * callback may be null; every handler below checks it before forwarding.
     */
    public Cancelable connect(String url, Map<String, String> params, WebSocketCallback callback, boolean useHubProxy, String hubName) {
        enn logger;
        // With logging on, lines go to logcat under tag "SR" as "level: message".
        if (this.logging) {
            logger = new enn() {
                public void a(String message, enm logLevel) {
                    Log.v("SR", String.format("%s: %s", logLevel.toString(), message));
                }
            };
        } else {
            logger = new enq();
        }

        // The hub proxy is obtained only on this path; when set, messages arrive through
        // "receiveMessage" instead of the raw socket handler.
        if (useHubProxy) {
            this.socket = new eoh(url, this.encodeParams(params), false, logger, this.connectTimeout, this.readTimeout);
            this.hubProxy = ((eoh)this.socket).d("hubProxy");
        } else {
            this.socket = new enc(url, this.encodeParams(params), logger, this.connectTimeout, this.readTimeout);
        }

        if (hubName != null) {
            this.socket.b(hubName);
        }

        this.socket.a(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onOpen();
                }

            }
        });
        this.socket.b(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onClose();
                }

            }
        });
        this.socket.a(new eni() {
            public void a(Throwable throwable) {
                if (callback != null) {
                    // A null throwable is reported as a null error string.
                    callback.onError(throwable != null ? throwable.getMessage() : null);
                }

            }
        });
        if (this.hubProxy != null) {
            this.hubProxy.a("receiveMessage", new eon<Object>() {
                public void a(Object message) {
                    if (callback != null && message != null) {
                        // buy instances are forwarded as their string form, anything else
                        // unchanged; null messages are dropped.
                        if (message instanceof buy) {
                            callback.onMessage(message.toString());
                        } else {
                            callback.onMessage(message);
                        }
                    }

                }
            }, Object.class);
        } else {
            this.socket.a(new eno() {
                public void a(buy message) {
                    if (callback != null && message != null) {
                        callback.onMessage(message.toString());
                    }

                }
            });
        }

        // Connecting runs on its own thread; the returned Cancelable forwards to
        // ConnectThread.cancel.
        final ConnectThread connectThread = ConnectThread.create(this.transport, this.socket, logger);
        connectThread.start();
        return new Cancelable() {
            public void cancel() {
                connectThread.cancel();
            }
        };
    }

    public void disconnect() {
        DisconnectThread.create(this.socket).start();
    }

    /**
     * Goes through the hub only when a hub proxy exists and a method name is given; otherwise the
     * raw socket is used.
     */
    public Cancelable send(final Object message, final String hubMethodName) {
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
     * Null or empty params give null. Values are URL-encoded as UTF-8, keys are not: {playerId="a
     * b"} becomes "playerId=a+b". Pair order follows the map's iteration order.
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
