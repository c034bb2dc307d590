/*
 * Runs the wrapped action only if the event's generation still matches the value captured at
 * construction, so a reschedule in between cancels it.
 */
package unnamed;

public class GuardedRunnable implements Runnable {
    TimedEvent event;
    Runnable   action;
    int        generation;
    GuardedRunnable(TimedEvent event, Runnable action) {
        this.event    = event;
        this.action   = action;
        generation = event.generation;
    }
    @Override
    public void run() {
        if (event.generation == generation) action.run();
    }
}
