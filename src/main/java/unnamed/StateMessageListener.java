package unnamed;

/**
 * Receives Message2 events.
 */
public interface StateMessageListener {
	void onEvent(Message2 msg);
}
