/*
 * Front for a WebSocketConnector. It checks its setup and returns the outcome of connect and send
 * as an HttpResult. When built with a non-negative delay, it wraps the callback in a
 * ReconnectingCallback. connect stores the params and hub name in that wrapper and enables
 * reconnection; disconnect cancels any pending reconnect and disables it.
 */
package unnamed;

import java.util.Map;

public class WebSocketClient {
    static final String WEBSOCKET_LOG_CATEGORY = "WEBSOCKET";
    private String url;
    private WebSocketConnector connector;
    private WebSocketCallback callback;
    private final boolean useHubProxy;
    private static LevelLogger log;

    public WebSocketClient(String url, WebSocketConnector connector, WebSocketCallback callback, int reconnectingDelaySeconds, boolean useHubProxy) {
        this.url = url;
        this.connector = connector;
        this.useHubProxy = useHubProxy;
        // A delay of 0 still wraps the callback, and reconnects happen without waiting. A negative
        // delay passes the callback through unchanged, so errors never reconnect.
        if (reconnectingDelaySeconds >= 0) {
            this.callback = new ReconnectingCallback(reconnectingDelaySeconds, callback, this);
        } else {
            this.callback = callback;
        }

    }

    public HttpResult connect(Map<String, String> params, String hubName) {
        if (this.url == null) {
            // A missing url yields error code Integer.MAX_VALUE, and a missing connector yields
            // 2147483646, one less. Neither case reaches the connector.
            return new HttpResult(new ErrorStatus(Integer.MAX_VALUE));
        } else if (this.connector == null) {
            return new HttpResult(new ErrorStatus(2147483646));
        } else {
            // Stored before connecting, so a reconnect after an error repeats this same connect
            // call.
            if (this.callback instanceof ReconnectingCallback) {
                ((ReconnectingCallback)this.callback).setParams(params);
                ((ReconnectingCallback)this.callback).setPath(hubName);
                ((ReconnectingCallback)this.callback).setReconnectEnabled(true);
            }

            log.verbose("initiating WebSocketConnector connect ...");
            Cancelable cancelable = this.connector.connect(this.url, params, this.callback, this.useHubProxy, hubName);
            // Success carries a default ErrorStatus and the connector's Cancelable for the started
            // connect.
            return new HttpResult(new ErrorStatus(), cancelable);
        }
    }

    public HttpResult send(Object message, String hubMethodName) {
        if (this.connector == null) {
            return new HttpResult(new ErrorStatus(2147483646));
        } else {
            log.verbose("initiating WebSocketConnector send ...");
            Cancelable cancelable = this.connector.send(message, hubMethodName);
            return new HttpResult(new ErrorStatus(), cancelable);
        }
    }

    public void disconnect() {
        if (this.connector != null) {
            log.verbose("initiating WebSocketConnector disconnect ...");
            this.connector.disconnect();
        }

        if (this.callback instanceof ReconnectingCallback) {
            ((ReconnectingCallback)this.callback).cancelReconnect();
            ((ReconnectingCallback)this.callback).setReconnectEnabled(false);
        }

    }

    public void setUrl(String url) {
        this.url = url;
    }

    static {
        log = Logging.getLogger("WEBSOCKET");
    }
}
