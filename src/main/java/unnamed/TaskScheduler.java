/*
 * Declares scheduling and immediate execution, and every default overload funnels into
 * schedule(callbackSink, r, delay). The one-argument forms pass a null sink and zero delay, so an
 * implementer needs only schedule and execute.
 */
package unnamed;

public interface TaskScheduler {

	Cancelable schedule(CallbackSink callbackSink, Runnable r, long delay);
	void execute(Runnable r);

	/** Callers' names: run r later on this scheduler, never inline. */
	default Cancelable schedule(Runnable r) { return schedule(null, r, 0); }
	default Cancelable post(Runnable r) { return schedule(null, r, 0); }
	default Cancelable runLater(Runnable r) { return schedule(null, r, 0); }
	default Cancelable post(CallbackSink callbackSink, Runnable r, long delay) { return schedule(callbackSink, r, delay); }
	default Cancelable postDelayed(CallbackSink callbackSink, Runnable r, long delay) { return schedule(callbackSink, r, delay); }
	
}
