package unnamed;

// contains the information from a chat start result, so how to access a provisioned chat

public class ChatSession
{
	public String token = ""; // used for connecting to the chat
	/**
	 * Placed in the URL path of later chat requests.
	 */
	public String chatId = "";
}
