/*
 * Transport choice read by ConnectThread; AUTO gets the same plain start as null.
 */
package unnamed;

public enum TransportType {
    AUTO,
    WEBSOCKET,
    LONGPOLLING,
    SERVEREVENTS;

    private TransportType() {
    }
}
