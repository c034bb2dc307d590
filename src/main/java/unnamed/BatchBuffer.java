/*
 * Collects items and hands them to the listener in batches. The first add of a window schedules
 * one delayed task, and when that task fires the whole list is delivered and cleared. windowStart
 * is 0 while no window is open; the task or cancel resets it to 0, so the next add opens a new
 * window. The list and the window fields are changed under lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BatchBuffer<T> implements ActivationAction {
    private final long intervalMillis;
    private final Object lock;
    private final TaskScheduler scheduler;
    private long windowStart;
    private Cancelable flushTask;
    private List<T> items;
    private ValueConsumer<List<T>> listener;

    public BatchBuffer(long interval, TimeUnit unit, TaskScheduler scheduler) {
        // Kept in milliseconds because it is the delay given to the scheduler; for example, 2
        // SECONDS gives 2000.
        this.intervalMillis = unit.toMillis(interval);
        this.windowStart = 0L;
        this.items = new ArrayList<>();
        this.scheduler = scheduler;
        this.lock = new Object();
    }

    public synchronized BatchBuffer<T> add(T item) {
        synchronized(this.lock) {
            this.items.add(item);
            // The first item of a window schedules delivery of the whole batch
            if (this.windowStart == 0L) {
                this.windowStart = System.currentTimeMillis();
                this.flushTask = this.scheduler.schedule((CallbackSink)null, new Runnable() {
                    public void run() {
                        synchronized(BatchBuffer.this.lock) {
                            // Reset first, so any item added after this delivery opens a new
                            // window with its own task.
                            BatchBuffer.this.windowStart = 0L;
                            if (BatchBuffer.this.listener != null) {
                                // The listener gets the live list, which is cleared right after
                                // accept returns. Without a listener the items stay in the list
                                // and go out with a later window.
                                BatchBuffer.this.listener.accept(BatchBuffer.this.items);
                                BatchBuffer.this.items.clear();
                            }

                            BatchBuffer.this.flushTask = null;
                        }

                    }
                }, this.intervalMillis);
            }

            return this;
        }
    }

    public BatchBuffer<T> setListener(ValueConsumer<List<T>> listener) {
        this.listener = listener;
        return this;
    }

    public void flush() {
    }

    /**
     * Drops the pending delivery and closes the window. Items already buffered stay in the list
     * for the next window.
     */
    public void cancel() {
        synchronized(this.lock) {
            if (this.flushTask != null) {
                this.flushTask.cancel();
                this.flushTask = null;
            }
            this.windowStart = 0L;
        }

    }

    /** As an ActivationAction: attach flushes, detach cancels the pending delivery. */
    @Override
    public void attach() {
        flush();
    }

    @Override
    public void detach() {
        cancel();
    }
}
