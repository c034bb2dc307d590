package unnamed;

import java.util.concurrent.Executor;

/**
 * Lets a TaskScheduler be used wherever a standard Executor is expected.
 */
public class ExecutorAdapter implements Executor {
    private final TaskScheduler delegate;

    public ExecutorAdapter(TaskScheduler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
