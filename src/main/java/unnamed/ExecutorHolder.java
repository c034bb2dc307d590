/*
 * Holds shared executors in static fields: one runs each command inline on the caller's thread,
 * one is a fixed pool of ten threads, and one is a settable custom executor.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static Executor customExecutor;
    public static final Executor directExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    public static Executor threadPool = Executors.newFixedThreadPool(10);

    public static void setCustomExecutor(Executor customExecutor) {
        ExecutorHolder.customExecutor = customExecutor;
    }
}
