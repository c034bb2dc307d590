/*
 * Keeps the list of known events and leaves the actual queueing to subclasses through abstract
 * insert, enqueue and dispatch hooks. An event's generation is raised on each reschedule, which
 * lets GuardedRunnable drop actions scheduled earlier.
 */
package unnamed;

import java.util.Vector;

public abstract class EventScheduler {
    private Vector events = new Vector();

    protected EventScheduler() {
    }

    public final void scheduleAction(
                        TimedEvent event, Runnable action,
                        double start, double end, 
                        int number, double order) {
        if (event == null) return;
        // An end of 0.0 means one time unit after the event's own time.
        if (end == 0.0) end = event.getTime() + 1.0;
        if (end > start) { 
            insertEvent(event, start, end, -1.0, number, order);
            if (!events.contains(event)) events.addElement(event);
        }
        // The action is dispatched after (int)(end - start), e.g. start 2.0 and end 5.5 give 3.
        // This happens even when end is not after start, giving a delay of zero or less.
        if (action != null)
            dispatchAction(new GuardedRunnable(event, action), (int) (end-start));
    }

    public final void addEvent(TimedEvent event, double start, double end, 
                               double back, int number, double order) {
        if (end == 0.0) end = event.getTime() + 1.0;
        insertEvent(event, start, end, back, number, order);
        if (!events.contains(event)) events.addElement(event);
    }

    /**
     * Raising generation after enqueueing makes any GuardedRunnable built before this call skip
     * its action.
     */
    public final void rescheduleEvent(TimedEvent event, int delay) {
        enqueueEvent(event, delay); 
        event.generation++;
    }

    public final void advanceAll(int delay) {
        for (int i=0; i<events.size(); i++)
            rescheduleEvent((TimedEvent) events.elementAt(i), delay);
    }

    public final void advance() {
        advanceAll(0);
    }

    protected abstract void dispatchAction(GuardedRunnable r, int delay);
    public    abstract void setPaused(boolean yup);
    public    abstract void cancelEvent(TimedEvent event, int earlier);
    protected abstract void insertEvent(TimedEvent event, double start, double end,
                                        double back, int number, double order);
    protected abstract void enqueueEvent(TimedEvent event, int delay);
}
