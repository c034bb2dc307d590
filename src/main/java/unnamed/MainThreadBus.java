/*
 * Otto event bus that delivers every post on the main thread: a post from another thread is
 * re-queued through a main-looper Handler and posted again from there. Otto failures in register
 * and unregister, such as unregistering an object never registered, are logged instead of thrown.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainThreadBus extends com.squareup.otto.Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.this.post(event);
                }
            });
        }
    }

    @Override
    public void register(Object object) {
        try {
            super.register(object);
        }catch(IllegalArgumentException | NullPointerException e) {
            LogEventsUtils.logDebug("EventBus", "Otto register failed");
        }
    }

    @Override
    public void unregister(Object object) {
        try {
            super.unregister(object);
        }catch(IllegalArgumentException | NullPointerException e) {
            LogEventsUtils.logDebug("EventBus", "Otto unregister failed");
        }
    }
}
