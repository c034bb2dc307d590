package unnamed;

import java.util.concurrent.ExecutionException;

class ConnectThread extends WebSocketThread<Void> {
    private final enc socket;
    private final eot transport;

    /**
     * A null transport type and AUTO both leave transport null, so run takes the branch without an
     * explicit transport.
     */
    static ConnectThread create(TransportType transportType, enc socket, enn logger) {
        if (transportType != null) {
            eot transport = null;
            switch(transportType) {
                case WEBSOCKET:
                    transport = new epb(logger);
                    break;
                case LONGPOLLING:
                    transport = new eox(logger);
                    break;
                case SERVEREVENTS:
                    transport = new eoz(logger);
                    break;
                // AUTO only logs, then falls through to default.
                case AUTO:
                    logger.a("Unknown transport type -> switching to AutomaticTransport", enm.Information);
                default:
                    break;
            }

            return new ConnectThread(socket, transport);
        } else {
            return new ConnectThread(socket, null);
        }
    }

    private ConnectThread(enc socket, eot transport) {
        super(ConnectThread.class.getSimpleName());
        this.socket = socket;
        this.transport = transport;
    }

    public void run() {
        super.run();
        if (this.socket != null) {
            if (this.transport != null) {
                this.task = this.socket.a(this.transport);
            } else {
                // This branch blocks this thread until the result is ready; failures are printed,
                // not rethrown.
                this.task = this.socket.i();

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
