/*
 * Forwards welcome state results to its task: any completion completes it, and an error fails it
 * with the abort reason and message.
 */
package unnamed;

class WelcomeFlowListener implements AbortableEventListener {
    final WelcomeFlowTask task;

    WelcomeFlowListener(WelcomeFlowTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(int success, Object ignored) {
        task.complete();
    }

    @Override
    public void onError(int sender, int abortReason, String message) {
        task.onFailure(abortReason, message);
    }
}
