/*
 * Connection backend: connect reporting to a callback, send and disconnect. connect and send
 * return Cancelables.
 */
package unnamed;

import java.util.Map;

public interface WebSocketConnector {
    Cancelable connect(String url, Map<String, String> params, WebSocketCallback callback, boolean useHubProxy, String hubName);

    void disconnect();

    Cancelable send(Object message, String hubMethodName);
}
