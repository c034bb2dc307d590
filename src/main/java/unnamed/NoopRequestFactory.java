/*
 * Implements WebSocketConnector with no effect. connect and send return Cancelables whose cancel
 * does nothing, disconnect does nothing, and the callback is never called.
 */
package unnamed;

import java.util.Map;

public class NoopRequestFactory implements WebSocketConnector {

    @Override
    public Cancelable connect(String host, Map<String, String> cookies, WebSocketCallback callback, boolean binaryFrame, String accessToken) {
        return new Cancelable() {
            @Override
            public void cancel() {
            }
        };
    }

    @Override
    public Cancelable send(Object message, String type) {
        return new Cancelable() {
            @Override
            public void cancel() {
            }
        };
    }

    @Override
    public void disconnect() {
    }
}
