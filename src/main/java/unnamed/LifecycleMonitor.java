/*
 * Tracks which activities are started and resumed, so registered listeners learn when the app's
 * first activity starts or resumes and when the last one pauses or stops. Callers must report each
 * activity's lifecycle events in order to the single shared instance, whose lists hold no locks.
 * Each notification iterates over a copy of the listener list, so a listener may add listeners
 * during its callback without breaking the loop.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class LifecycleMonitor {
    private static LifecycleMonitor instance;

    private List<Activity> startedActivities = new ArrayList<Activity>();
    private List<Activity> resumedActivities = new ArrayList<Activity>();

    private List<LifecycleCallbacks> listeners = new ArrayList<LifecycleCallbacks>();

    private LifecycleMonitor() {

    }

    public static LifecycleMonitor getInstance() {
        if(instance == null) {
            instance = new LifecycleMonitor();
        }

        return instance;
    }

    public void addListener(LifecycleCallbacks listener) {
        listeners.add(listener);
    }

    public void activityStarted(Activity started) {
        // Listeners fire before the activity is added, so the empty check sees the state before
        // this start.
        if(startedActivities.isEmpty()) {
            try {
                if(listeners != null) {
                    for(LifecycleCallbacks callback : new ArrayList<LifecycleCallbacks>(listeners)) {
                        if(callback != null) {
                            callback.onFirstStarted(started);
                        }
                    }
                }
            } catch(ConcurrentModificationException ignored) { }
        }

        startedActivities.add(started);
    }

    public void activityResumed(Activity resumed) {
        if(resumedActivities.isEmpty()) {
            try {
                if(listeners != null) {
                    for(LifecycleCallbacks callback : new ArrayList<LifecycleCallbacks>(listeners)) {
                        if(callback != null) {
                            callback.onFirstResumed(resumed);
                        }
                    }
                }
            } catch(ConcurrentModificationException ignored) { }

            resumedActivities.add(resumed);
        }
    }

    public void activityPaused(Activity paused) {
        resumedActivities.remove(paused);

        if(resumedActivities.isEmpty()) {
            try {
                if(listeners != null) {
                    for (LifecycleCallbacks callback : new ArrayList<LifecycleCallbacks>(listeners)) {
                        if (callback != null) {
                            callback.onLastPaused(paused);
                        }
                    }
                }
            } catch (ConcurrentModificationException ignored) { }
        }
    }

    /**
     * remove deletes one occurrence, and listeners fire only when the list becomes empty. For
     * example, starting A then B and stopping A fires nothing; stopping B then fires
     * onLastStopped(B).
     */
    public void activityStopped(Activity stopped) {
        startedActivities.remove(stopped);

        if(startedActivities.isEmpty()) {
            try {
                if(listeners != null) {
                    for (LifecycleCallbacks callback : new ArrayList<LifecycleCallbacks>(listeners)) {
                        if (callback != null) {
                            callback.onLastStopped(stopped);
                        }
                    }
                }
            } catch (ConcurrentModificationException ignored) { }
        }

    }

    /**
     * Callbacks for app-level transitions; each receives the activity whose event caused the
     * transition.
     */
    public interface LifecycleCallbacks {
        void onFirstStarted(Activity started);

        void onLastStopped(Activity stopped);

        void onFirstResumed(Activity resumed);

        void onLastPaused(Activity paused);
    }
}
