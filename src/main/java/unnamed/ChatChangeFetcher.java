/*
 * Fetches one chat's change list with a GET on chats/<chatId>/changes at the ICHAT endpoint,
 * sending the chat token header. The reply goes through responseHandler and handleResponse to a
 * ChatListener. A zero arg1 with a parseable body reaches onChanges, a malformed body reaches
 * onError(2), and other arg1 values go to onError as they are.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatChangeFetcher
{
	public void fetchChanges(String chatId, String token)
	{
		String url = "chats/" + chatId + "/changes";

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		// A null token is sent as an empty header value, not left out.
		if (token != null)
		{
			headers.put("X-torvanor-iAGENT-chat-token", token);
		}
		else
		{
			headers.put("X-torvanor-iAGENT-chat-token", "");
		}

		HttpRequestTask.create(HttpRequestTask.Endpoint.ICHAT).get(url, headers, responseHandler);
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
	private final ChatListener listener;

	ChatChangeFetcher(ChatListener eventReceiver)
	{
		this.listener = eventReceiver;
	}

	private void handleResponse(Message msg)
	{
		if (msg.arg1 == 0)
		{
			ChangeList changes = parseChanges((String)msg.obj);
			if (changes != null)
				listener.onChanges(changes);
			else
				listener.onError(2);
		}
		else
			listener.onError(msg.arg1);
	}

	// Parsing

	private static ChangeList parseChanges(String JSONResult)
	{
		ChangeList changes = new ChangeList();
		// An empty body yields an empty ChangeList rather than null, so it counts as success with
		// zero changes.
		if (JSONResult.isEmpty())
			return changes;
		try
		{
			JSONObject obj = new JSONObject(JSONResult);
			JSONArray result = JsonHelper.getArray("changes", obj);
			changes.parseChanges(result);
		}
		catch (JSONException e)
		{
			return null;
		}
		return changes;
	}
}
