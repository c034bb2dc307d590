/*
 * Runs owner's action, then resolves owner with null, or fails it with the action and the
 * exception message.
 */
package unnamed;

class RunnableTask implements Runnable {
    final FromThrowingTask owner;

    RunnableTask(FromThrowingTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.action.call();
            owner.onSuccess(null);
        } catch (Exception e) {
            owner.onFailure(owner.action, e.getMessage());
        }
    }
}
