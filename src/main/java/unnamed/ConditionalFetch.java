package unnamed;

import java.util.Map;

/**
 * Connects the {@link WebSocketClient} on attach unless the {@link SocketConnection}
 * is already open, and disconnects it on detach.
 *
 */
public class ConditionalFetch implements ActivationAction {

    private final WebSocketClient target;
    private final SocketConnection connection;
    private final Map<String, String> parameters;
    private final String key;

    /**
     * At most one pending connect result is held. Each attach or detach cancels it first.
     */
    private HttpResult subscription;

    /**
     * Creates a new {@link ActivationAction} implementation using the specified socket
     * and parameters.
     *
     * @param socket the socket on which to attempt to connect
     * @param connection the {@link SocketConnection} whose state is checked, may be null
     * @param params the socket connection parameters
     * @param key the key to bind updates to
     */
    public ConditionalFetch(
            final WebSocketClient socket,
            final SocketConnection connection,
            final Map<String, String> params,
            final String key) {
        target = socket;
        parameters = params;
        this.connection = connection;
        this.key = key;
    }

    private void cancelSubscription() {
        if (subscription != null) {
            subscription.response.cancel();
            subscription = null;
        }
    }

    @Override
    public void attach() {
        // Cancelling first means repeated attaches never leave two pending connects.
        cancelSubscription();
        // Connects when there is no connection to check, or when it is not already open.
        if ((connection == null) || !connection.isConnectedAndOpen()) {
            subscription = target.connect(parameters, key);
        }
    }

    @Override
    public void detach() {
        cancelSubscription();
        // Disconnects when there is no connection to check, or when it is open. Without a
        // connection object, attach always connects and detach always disconnects.
        if ((connection == null) || connection.isConnectedAndOpen()) {
            target.disconnect();
        }
    }
}
