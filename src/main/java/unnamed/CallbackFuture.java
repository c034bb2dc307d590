package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future whose implementations also accept listener runnables paired with an executor.
 */
public interface CallbackFuture <V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
