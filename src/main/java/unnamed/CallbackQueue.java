/*
 * Collects Cancelable callbacks from any thread and cancels them in one batch. runAll copies and
 * empties the list under its lock, then cancels outside it. Callbacks added during runAll wait for
 * the next runAll, and null entries are skipped.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CallbackQueue implements CallbackSink {
    private final List<Cancelable> pending = new ArrayList<Cancelable>();

    @Override
    public void add2(Cancelable callback) {
        synchronized (pending) {
            pending.add(callback);
        }
    }

    public void runAll() {
        final List<Cancelable> callbacks;

        synchronized (pending) {
            callbacks = new ArrayList<Cancelable>(pending);
            pending.clear();
        }

        for (Cancelable callback : callbacks) {
            if (callback != null) {
                callback.cancel();
            }
        }
    }
}
