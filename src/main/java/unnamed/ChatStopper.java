/*
 * Asks the ICHAT endpoint to stop a chat by POSTing an empty body to chats/<chatId>/stop with the
 * chat token header; a null token becomes an empty value.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ChatStopper
{

	public void stopChat(String chatId, String token)
	{
		// Build the Request
		String url = "chats/" + chatId + "/stop";

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");

		if (token != null)
		{
			headers.put("X-torvanor-iAGENT-chat-token", token);
		}
		else
		{
			headers.put("X-torvanor-iAGENT-chat-token", "");
		}

		// Do the Request
		HttpRequestTask.create(HttpRequestTask.Endpoint.ICHAT).postForm(url, "", headers, null);
	}
}
