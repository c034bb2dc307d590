/*
 * Starts a chat by POSTing the caller's JSON parameters to chats on the ICHAT endpoint, and turns
 * the reply into a ChatSession for a ChatListener. The reply goes through responseHandler and
 * handleResponse to parseChatToken. A zero arg1 with a JSON object body reaches onChatStarted, and
 * a body that is not a JSON object reaches onError(2). Other arg1 values go to onError as they
 * are.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatStarter
{
	private final ChatListener listener;

	ChatStarter(ChatListener eventReceiver)
	{
		this.listener = eventReceiver;
	}

	public void startChat(JSONObject params)
	{
		// Do the Request

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Transfer-Encoding", "gzip");
		headers.put("Content-Type", "application/json");

		HttpRequestTask.create(HttpRequestTask.Endpoint.ICHAT).postForm("chats", params.toString(), headers, responseHandler);
	}

	private final Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			handleResponse(msg);
		}
	};
	private void handleResponse(Message msg)
	{
		if (msg.arg1 == 0)
		{
			ChatSession session = parseChatToken((String)msg.obj);
			if (session != null)
				listener.onChatStarted(session);
			else
				listener.onError(2);
		}
		else
			listener.onError(msg.arg1);
	}

	// Parsing

	private static ChatSession parseChatToken(String JsonResult)
	{
		try
		{
			JSONObject obj = new JSONObject(JsonResult);
			ChatSession session = new ChatSession();
			session.chatId = JsonHelper.getString("chatId", obj);
			session.token = JsonHelper.getString("token", obj);
			return session;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

}
