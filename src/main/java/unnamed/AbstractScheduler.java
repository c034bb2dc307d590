/*
 * Creates a task through the subclass's createTask and, when a sink is given, registers it there
 * before returning it.
 */
package unnamed;

public abstract class AbstractScheduler implements TaskScheduler {
	@Override
	public Cancelable schedule(
			CallbackSink callbackSink, Runnable r, long delay) {
		Cancelable task = createTask(r, delay);
		if (callbackSink != null) {
			callbackSink.add2(task);
		}
		return task;
	}
	protected abstract Cancelable createTask(Runnable r, long delay);
	
}
