package unnamed;

/**
 * Receives Message2 events.
 */
public interface EventListener2 {
	void onEvent(Message2 msg);
}
