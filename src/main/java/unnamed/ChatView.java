package unnamed;

public interface ChatView
{
	void onError(int messageId);
	void onStarted(); // chat started
	void onStopped(); // actually the end of a chat, so changes will never come anymore
	void onNotice(String message); // a notice about the chat, not a message from the agent or the user
	void onTypingOn();
	void onTypingOff();
	/**
	 * timestamp is 0 when the server value is missing or not a number.
	 */
	void onMessage(String message, long timestamp);
}
