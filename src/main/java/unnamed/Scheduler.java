package unnamed;

public class Scheduler {

    /**
     * Schedule delegating the message delivery to a scheduler. Cancel the scheduled event with the returned handle is possible.
     *
     * @param scheduler scheduler to unify the dispatch targets
     * @param listener listeners which defines the event delivery
     * @param message message will be send after the delay
     * @param delay delay the time delay
     */
    public static Cancelable scheduleWithToken(final TaskScheduler scheduler, final StateMessageListener listener, final StateMessage message, long delay) {
        //schedule it directly
        if(scheduler==null) return null;
        // Reached only with a scheduler; for null the caller gets no handle, nothing is scheduled,
        // and PeriodicTask.cancel finds nothing to cancel.
        return scheduleOnce(scheduler, new Runnable() {
            public void run() {
                listener.onEvent(message);
            }
        }, delay);
    }

    /**
     * Schedule periodic events with given delays. The callback decides if the message delivery should proceed or not.
     *
     * @param scheduler scheduler to unify the dispatch targets
     * @param callback defines delivery and contains the final decision when to stop the event delivery
     * @param delays defines the delays between the events
     */
    public static Cancelable schedulePeriodic(TaskScheduler scheduler, RepeatCallback callback, long... delays) {
        // Count -1 means no limit, so runs continue until the callback returns false or cancel()
        // is called. Delays are used in turn and wrap: {100, 200} waits 100, 200, 100, and so on.
        // At least one delay is required, or start() fails on the empty array.
        PeriodicTask t = new PeriodicTask(scheduler, callback, delays, -1);
        t.start();
        return t;
    }

    /**
     * The callback always returns true, so only cancel() ends this.
     */
    public static Cancelable scheduleRepeating(TaskScheduler scheduler, final Runnable runnable, long... delays) {
        return schedulePeriodic(scheduler , new RepeatCallback() {
            public boolean call() {
                runnable.run();
                return true;
            }
        },  delays);
    }


    /**
     * Schedule a limited number of periodic events with given delays. The callback decides if the message delivery should proceed or not.
     * The count parameter defines the number of periodic calls, except the callback decides earlier to stop it.
     *
     * @param scheduler scheduler to unify the dispatch targets
     * @param callback defines delivery and contains the final decision when to stop the event delivery
     * @param delays defines the delays between the events
     * @param count defines the number of periodic events
     */
    public static Cancelable schedulePeriodicCount(int count, TaskScheduler scheduler, RepeatCallback callback, long... delays) {
        // The callback runs count times unless it returns false first. With count 3 it counts down
        // 3→2→1 and cancels after the third run. Counts of 0 or below never reach 1 and so set no
        // limit.
        PeriodicTask t = new PeriodicTask(scheduler, callback, delays, count);
        t.start();
        return t;
    }


    public static Cancelable scheduleRepeatingCount(int count, TaskScheduler scheduler, final Runnable runnable, long... delays) {
        return schedulePeriodicCount(count, scheduler , new RepeatCallback() {
            public boolean call() {
                runnable.run();
                return true;
            }
        },  delays);
    }

    /**
     *
     * @param scheduler scheduler to unify the dispatch targets
     * @param runnable one shot execute after a given delay
     * @param delay the delay time
     */
    public static Cancelable scheduleOnce(final TaskScheduler scheduler, final Runnable runnable, long delay) {
        // Scheduler must not be null here. When the delay expires, the runnable is handed to
        // scheduler.execute rather than run inside the delayed job.
        return scheduler.schedule(null, new Runnable() {
            @Override
            public void run() {
                scheduler.execute(runnable);
            }
        }, delay);
    }

    /**
     * Schedule a single event with given delay.
     *
     * @param scheduler scheduler to unify the dispatch targets
     * @param callback defines the event delivery
     * @param delay delay before the event
     */
    public static Cancelable scheduleSingle(final TaskScheduler scheduler, final RepeatCallback callback, final long delay) {
        // Count 1 cancels after the first run, so the callback's return value cannot extend it.
        PeriodicTask t = new PeriodicTask(scheduler, callback, new long[]{delay}, 1);
        t.start();
        return t;
    }

    /**
     * Returning false stops further scheduling; true asks for the next run.
     */
    public interface RepeatCallback {
        public boolean call();
    }

    /**
     * Simple helper to provide an periodic scheduled job. It uses a callback to decide whether a repetition should be started or not.
     */
    static class PeriodicTask implements Cancelable, StateMessageListener {

        private final TaskScheduler scheduler;
        private final long[] delays;
        private final StateMessage token;
        private int index;
        private Cancelable handle;
        private int remaining;
        private RepeatCallback callback;
        private final Object lock = new Object();

        PeriodicTask(final TaskScheduler scheduler, final RepeatCallback callback, long[] delays, int count) {
            this.callback = callback;
            this.scheduler = scheduler;
            this.delays = delays;
            this.token = AppCommand.obtain(0);
            this.remaining = count;
        }

        /**
         * The message argument is ignored, since every delivery carries the same token. The lock
         * orders this against cancel() and scheduleNext().
         */
        @Override
        public void onEvent(StateMessage message) {
            //when this returns false the run should be stopped.
            synchronized (lock) {
                if(ScheduleLog.logger.traceEnabled) Logging.log("[SCHEDULER] periodic helper: callback run.");
                // cancel() sets this to null, so a delivery already queued when cancel ran does
                // nothing.
                if (callback == null) return;
                if (!callback.call()) {
                    if(ScheduleLog.logger.traceEnabled) Logging.log("[SCHEDULER] periodic helper: callback terminated periodic run.");
                    return;
                }
                if(ScheduleLog.logger.traceEnabled) Logging.log("[SCHEDULER] periodic helper: callback wants to continue.");

                if (remaining == 1){
                    if(ScheduleLog.logger.traceEnabled) Logging.log("[SCHEDULER] periodic helper: number of periodic runs reached. exiting.");
                    // cancel() takes the same lock again; Java monitors are reentrant, so this
                    // does not block.
                    cancel();
                    return;
                }
                if (remaining > 1){
                    remaining--;
                    if(ScheduleLog.logger.traceEnabled) Logging.log("[SCHEDULER] periodic helper: scheduler count down: " + remaining);
                }

                // Replaces handle, so cancel() always targets the pending event.
                scheduleNext();
            }
        }

        @Override
        public void cancel() {
            synchronized (lock) {
                // A task whose scheduling returned null has no handle, so this does nothing.
                // Clearing callback turns later onEvent calls into no-ops.
                if(handle!=null) {
                    if(ScheduleLog.logger.traceEnabled) Logging.log("[SCHEDULER] periodic helper: cancel requested");
                    handle.cancel();
                    handle = null;
                    remaining = 1;
                    callback = null;
                }
            }
        }

        /**
         * The first callback run happens after delays[0]; nothing runs immediately.
         */
        public void start() {
            scheduleNext();
        }

        protected void scheduleNext() {
            synchronized (lock) {
                if(ScheduleLog.logger.traceEnabled) Logging.log("[SCHEDULER] periodic helper: triggering message.");
                handle = scheduleWithToken(scheduler, this, token, delays[index]);
                // With a single delay, index stays 0.
                index = (index + 1) % delays.length;
            }
        }

    }
}
