/*
 * Publishes string values by integer key; setText and setLabelText both forward to publish, and
 * setItemVisible forwards to setVisible.
 */
package unnamed;

public interface ItemPublisher extends BooleanFlagStore {
	void publish(int key, String value);

	/** Callers' name for setVisible. */
	default void setItemVisible(int key, boolean visible) { setVisible(key, visible); }
	default void setText(int key, String value) { publish(key, value); }
	default void setLabelText(int key, String value) { publish(key, value); }
}
