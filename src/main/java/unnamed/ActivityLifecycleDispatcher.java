package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Attaches and detaches its listeners on either enter/leave or resume/pause, as chosen by the
 * event. Listeners added later are not attached until the next enter or resume.
 */
class ActivityLifecycleDispatcher extends StateListener implements ActivationDispatcher {

    private final DispatcherFactory.LifecycleEvent event;
    private final List<ActivationAction> listeners;

    /**
     * Creates a new {@link ActivationDispatcher}-compatible lifecycle dispatcher that
     * listens for the required app events by listening to state changes from
     * {@link ListenerRegistry}.
     *
     * @param lifecycleRegistry the {@link ListenerRegistry} from which to get state updates for
     *                        the event of interest
     * @param event which app event to listen for
     */
    public ActivityLifecycleDispatcher(ListenerRegistry lifecycleRegistry,
                                       DispatcherFactory.LifecycleEvent event) {
        lifecycleRegistry.addListener(this);
        this.event = event;
        listeners = new ArrayList<>();
    }

    @Override
    public ActivationDispatcher addListener(ActivationAction listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        return this;
    }

    private void notifyEnter() {
        synchronized (listeners) {
            // Listeners run in the order they were added, under the list lock. Null entries are
            // skipped.
            for (final ActivationAction l : listeners) {
                if (l == null) {
                    continue;
                }
                l.attach();
            }
        }
    }

    private void notifyExit() {
        synchronized (listeners) {
            for (final ActivationAction l : listeners) {
                if (l == null) {
                    continue;
                }
                l.detach();
            }
        }
    }

    @Override
    public void onEnter(int id, Object activity) {
        // The base class runs first, so its state is updated before any listener is notified.
        super.onEnter(id, activity);
        if (event == DispatcherFactory.LifecycleEvent.EnterLeave) {
            notifyEnter();
        }
    }

    @Override
    public void onLeave(int id) {
        super.onLeave(id);
        if (event == DispatcherFactory.LifecycleEvent.EnterLeave) {
            notifyExit();
        }
    }

    @Override
    public void onPause(int id) {
        super.onPause(id);
        // With ResumePause, a pause detaches and a resume attaches. Enter and leave are then
        // ignored.
        if (event == DispatcherFactory.LifecycleEvent.ResumePause) {
            notifyExit();
        }
    }

    @Override
    public void onResume2(int id, Object activity) {
        super.onResume2(id, activity);
        if (event == DispatcherFactory.LifecycleEvent.ResumePause) {
            notifyEnter();
        }
    }
}
