/*
 * Forwards values to a wrapped consumer until cancel is called, and drops them after that. The
 * constructor that takes a sink registers the wrapper there when the sink is non-null.
 */
package unnamed;

public class CancelableDelegate<T> implements Cancelable, ValueConsumer<T> {
    private ValueConsumer<T> delegate;
    private final Object lock = new Object();
    private boolean cancelled = false;

    public CancelableDelegate(ValueConsumer<T> delegate) {
        this.delegate = delegate;
    }

    public CancelableDelegate(CallbackSink sink, ValueConsumer<T> delegate) {
        this(delegate);
        if (sink != null) {
            sink.add2(this);
        }
    }

    @Override
    public void cancel() {
        synchronized (this.lock) {
            this.cancelled = true;
            this.delegate = null;
        }
    }

    @Override
    public void accept(T value) {
        ValueConsumer<T> cb = null;
        // The delegate is read under the lock but called outside it, so a slow consumer never
        // blocks cancel.
        synchronized (this.lock) {
            if (!this.cancelled && this.delegate != null) {
                cb = this.delegate;
            }
        }
        if (cb != null) {
            cb.accept(value);
        }
    }
}
