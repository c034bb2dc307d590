package unnamed;

import java.util.concurrent.Executor;

/**
 * Lets a Scheduler2 be used wherever a standard Executor is expected.
 */
public class ExecutorAdapter implements Executor {
    private final Scheduler2 delegate;

    public ExecutorAdapter(Scheduler2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
