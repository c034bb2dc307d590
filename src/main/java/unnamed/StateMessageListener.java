package unnamed;

/**
 * Receives StateMessage events.
 */
public interface StateMessageListener {
	void onEvent(StateMessage msg);
}
