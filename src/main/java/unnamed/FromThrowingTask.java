/*
 * Runs its ThrowingAction off the calling thread via RunnableTask, which reports the outcome back
 * here.
 */
package unnamed;

final class FromThrowingTask extends VoidTask {
    final ThrowingAction action;

    FromThrowingTask(ThrowingAction action) {
        this.action = action;
    }

    @Override
    public void process(Object input) {
        ChainableTask.runOnWorker(new RunnableTask(this));
    }
}
