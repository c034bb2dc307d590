/*
 * Starts a SignalR connection off the calling thread. It uses a transport chosen from
 * TransportType, or the plain start when no transport is chosen. The started task is stored in the
 * inherited field, so cancel from WebSocketThread can stop it.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

class ConnectThread extends WebSocketThread<Void> {
    private final SignalR.Connection socket;
    private final SignalR.Transport transport;

    /**
     * WEBSOCKET, LONGPOLLING and SERVEREVENTS each build their own transport. AUTO logs and falls
     * through to default, so AUTO, like a null type, leaves the transport null and run uses the
     * plain start.
     */
    static ConnectThread create(TransportType transportType, SignalR.Connection socket, SignalR.Logger logger) {
        if (transportType != null) {
            SignalR.Transport transport = null;
            switch(transportType) {
                case WEBSOCKET:
                    transport = new SignalR.WebsocketTransport(logger);
                    break;
                case LONGPOLLING:
                    transport = new SignalR.LongPollingTransport(logger);
                    break;
                case SERVEREVENTS:
                    transport = new SignalR.ServerSentEventsTransport(logger);
                    break;
                case AUTO:
                    logger.log("Unknown transport type -> switching to AutomaticTransport", SignalR.LogLevel.Information);
                default:
                    break;
            }

            return new ConnectThread(socket, transport);
        } else {
            return new ConnectThread(socket, null);
        }
    }

    private ConnectThread(SignalR.Connection socket, SignalR.Transport transport) {
        super(ConnectThread.class.getSimpleName());
        this.socket = socket;
        this.transport = transport;
    }

    public void run() {
        super.run();
        if (this.socket != null) {
            if (this.transport != null) {
                this.task = this.socket.start(this.transport);
            } else {
                this.task = this.socket.start();

                try {
                    this.task.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
