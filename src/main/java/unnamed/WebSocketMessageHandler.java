/*
 * Adapts WebSocketCallback events to a WebSocketListener. Open, error and close pass straight
 * through. Each message is logged, turned into a Hashtable, and converted by the
 * AvailabilityFactory before it is delivered.
 */
package unnamed;

import java.util.Hashtable;

public class WebSocketMessageHandler implements WebSocketCallback {
    private final WebSocketListener listener;
    private final AvailabilityFactory messageFactory;
    private static final int MAX_LOG_LENGTH = 2048;
    private static LevelLogger log;

    public WebSocketMessageHandler(AvailabilityFactory messageFactory, WebSocketListener listener) {
        this.listener = listener;
        this.messageFactory = messageFactory;
    }

    public void onOpen() {
        if (this.listener != null) {
            this.listener.onOpen();
        }

    }

    public void onError(String reason) {
        if (this.listener != null) {
            this.listener.onError(reason);
        }

    }

    public void onClose() {
        if (this.listener != null) {
            this.listener.onClose();
        }

    }

    public void onMessage(Object message) {
        this.logMessage(message.toString());
        if (this.listener != null) {
            Hashtable<String, Object> data = null;
            // A String is parsed as JSON, and a Hashtable is used as is. Any other type is
            // dropped, and so is text that does not decode to a Hashtable.
            if (message instanceof String) {
                data = this.parseJson((String)message);
            } else if (message instanceof Hashtable) {
                data = (Hashtable)message;
            }

            if (data != null) {
                // The factory may return null, as NrgsMessageFactory does for unknown types; it is
                // passed on unchanged.
                this.listener.onMessage(this.messageFactory.createAvailability(data));
            }

        }
    }

    private void logMessage(String message) {
        log.verbose("=== WebSocket message =========================================================================");
        if (message == null) {
            log.verbose("null");
        } else if (message.length() > 2048) {
            log.verbose(message.substring(0, 2048));
        } else {
            log.verbose(message);
        }

    }

    private Hashtable parseJson(String message) {
        Object data = JsonCodec.fromJson(message);
        // Any decode result other than a Hashtable is logged with the raw text and treated as no
        // data.
        if (data instanceof Hashtable) {
            return (Hashtable)data;
        } else {
            log.verbose("JSON deserialization failed for: " + message);
            return null;
        }
    }

    static {
        log = Logging.getLogger("WEBSOCKET");
    }
}
