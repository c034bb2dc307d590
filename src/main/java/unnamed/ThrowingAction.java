/*
 * Action that may throw any Exception; FromThrowingTask turns a throw into a failure.
 */
package unnamed;

public interface ThrowingAction {
    void call() throws Exception;
}
