/*
 * Routes work to two shared executors held by ExecutorHolder: a primary executor and a thread
 * pool. The delayed helpers tie up a pool thread sleeping for the delay, then run the wrapped task
 * either on the primary executor or directly on that pool thread.
 */
package unnamed;

public class ExecutorHelper {

	public static void executeOnPrimary(Runnable job) {
		ExecutorHolder.customExecutor.execute(job);
	}

	public static void executeOnSecondary(Runnable job) {
		ExecutorHolder.threadPool.execute(job);
	}

	public static Cancelable scheduleDelayed(CallbackSink ownership, final long delay,
			final Runnable action) {
		CancelableTask task = new CancelableTask(ownership, action);
		ExecutorHolder.threadPool.execute(new Runnable() {
			public void run() {
				// If the sleeping thread is interrupted, the stack trace is printed and the task
				// is never handed on or run.
				try {
					Thread.sleep(delay);
					ExecutorHolder.customExecutor.execute(task);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		return task;
	}
	public static Cancelable scheduleDelayedDirect(CallbackSink ownership, final long delay,
			final Runnable action) {
		final CancelableTask task = new CancelableTask(ownership, action);
		ExecutorHolder.threadPool.execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(delay);
					task.run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		return task;
	}
}
