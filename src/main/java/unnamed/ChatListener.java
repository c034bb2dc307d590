package unnamed;

// callback from ChatStarter, ChatChangeFetcher and MessageSender
public interface ChatListener
{
	/**
	 * messageId is a failed request's non-zero arg1, or 2 for an unparsable reply.
	 */
	void onError(int messageId);
	void onChatStarted(ChatSession chat);
	void onChanges(ChangeList changes);
}
