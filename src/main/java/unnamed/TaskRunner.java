/*
 * Wraps the task with the sink in a CancelableTask and runs it on the caller's thread.
 */
package unnamed;

public class TaskRunner {
    public TaskRunner() {
    }

    public static void execute(CallbackSink sink, Runnable task) {
        (new CancelableTask(sink, task)).run();
    }
}
