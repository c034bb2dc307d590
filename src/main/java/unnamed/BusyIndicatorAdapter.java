/*
 * Maps the begin and end lifecycle hooks onto a busy state, raising its busy flag on begin and
 * clearing it on end.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.BusyComponentState;

public class BusyIndicatorAdapter implements Lifecycle {
    private final BusyComponentState busyState;

    public BusyIndicatorAdapter(BusyComponentState busyState) {
        this.busyState = busyState;
    }

    @Override
    public void begin() {
        busyState.setBusy(true);
    }

    @Override
    public void end() {
        busyState.setBusy(false);
    }
}
