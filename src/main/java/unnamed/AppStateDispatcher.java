/*
 * Relays GameLifecycleListener callbacks from an AppStateSource to a list of ActivationAction
 * objects, calling attach on all of them or detach on all of them. The active flag makes these
 * transitions edge-triggered: activating callbacks do nothing while already active, and
 * deactivating ones do nothing while inactive, so listeners are never attached twice in a row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class AppStateDispatcher implements GameLifecycleListener, ActivationDispatcher {

    /**
     * Starts false, so the first activating callback attaches every listener.
     */
    private boolean active;

    private final List<ActivationAction> listeners;

    public AppStateDispatcher(final AppStateSource appStateSource) {
        appStateSource.registerListener(this);
        listeners = new ArrayList<>();
    }

    @Override
    public ActivationDispatcher addListener(ActivationAction listener) {
        synchronized (listeners) {
            // A listener added while already active gets no attach until the next activation.
            listeners.add(listener);
        }
        return this;
    }

    private void activate() {
        synchronized (listeners) {
            for (final ActivationAction l : listeners) {
                // Null entries are skipped rather than removed.
                if (l == null) {
                    continue;
                }
                l.attach();
            }
            active = true;
        }
    }

    private void deactivate() {
        synchronized (listeners) {
            for (final ActivationAction l : listeners) {
                if (l == null) {
                    continue;
                }
                l.detach();
            }
            active = false;
        }
    }

    @Override
    public synchronized void onStart() {
        if (!active) {
            activate();
        }
    }

    @Override
    public synchronized void onStop() {
        if (active) {
            deactivate();
        }
    }

    @Override
    public synchronized void onPause() {
        if (!active) {
            activate();
        }
    }

    @Override
    public synchronized void onResume() {
        if (active) {
            deactivate();
        }
    }

    @Override
    public synchronized void onDestroy() {
        if (!active) {
            activate();
        }
    }
}
