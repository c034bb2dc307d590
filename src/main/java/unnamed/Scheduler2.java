package unnamed;

/**
 * Runs tasks either now or after a delay, returning a Cancelable handle.
 */
public interface Scheduler2 {

	Cancelable schedule(CallbackSink callbackSink, Runnable r, long delay);
	void execute(Runnable r);
	
}
