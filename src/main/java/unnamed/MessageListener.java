/*
 * Declares two callbacks that report a message, identified by its type string, as sent or
 * canceled.
 */
package unnamed;

public interface MessageListener {
	void onMessageCanceled(final String messageType);

	void onMessageSend(final String messageType);
}
