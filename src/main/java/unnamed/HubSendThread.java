/*
 * Invokes a named hub method with one argument on a background thread, and logs the response once
 * the invocation is done.
 */
package unnamed;

import android.util.Log;

class HubSendThread extends WebSocketThread<Object> {
    private final SignalR.HubProxy hub;
    private final String methodName;
    private final Object args;

    static HubSendThread create(SignalR.HubProxy hub, String methodName, Object args) {
        return new HubSendThread(hub, methodName, args);
    }

    private HubSendThread(SignalR.HubProxy hub, String methodName, Object args) {
        super(HubSendThread.class.getSimpleName());
        this.hub = hub;
        this.methodName = methodName;
        this.args = args;
    }

    public void run() {
        super.run();
        // A null hub, method name or argument sends nothing and leaves task null, so cancel then
        // has nothing to stop.
        if (this.hub != null && this.methodName != null && this.args != null) {
            // The single argument is wrapped as the only element of the invoke argument array.
            this.task = this.hub.invoke(Object.class, this.methodName, new Object[]{this.args});
            this.task.done(new SignalR.Action<Object>() {
                public void run(Object response) throws Exception {
                    Log.v("SR", "message sent: " + response);
                }
            });
        }

    }
}
