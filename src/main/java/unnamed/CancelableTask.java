/*
 * Wraps a Runnable so that it is skipped once cancel has run. When a sink is given, the task
 * registers itself with it so it can be cancelled from there.
 */
package unnamed;

public class CancelableTask implements Cancelable, Runnable {
    private final Object lock = new Object();
    private boolean cancelled = false;
    private Runnable task;

    public CancelableTask(Runnable task) {
        this.task = task;
    }

    public CancelableTask(CallbackSink sink, Runnable task) {
        this(task);
        if(sink != null) {
            sink.add2(this);
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            task = null;
        }
    }

    @Override
    public void run() {
        Runnable toRun;
        synchronized (lock) {
            toRun = !cancelled && task != null ? task : null;
        }
        // The task runs outside the lock, so a cancel that arrives during the run does not stop
        // it.
        if(toRun != null) {
            toRun.run();
        }
    }
}
