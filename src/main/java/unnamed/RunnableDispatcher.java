/*
 * Hands a runnable, tagged with a task id, to an implementation for execution.
 */
package unnamed;

public interface RunnableDispatcher {

    void post(int taskId, Runnable runnable);
}
