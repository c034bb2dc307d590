/*
 * Collects ChatChange records parsed from a JSON array of change objects. parseChanges appends to
 * changes, so calling it twice accumulates both batches, and the caller sees no sign of a parse
 * failure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeList
{
	public final List<ChatChange> changes = new ArrayList<ChatChange>();

	public void parseChanges(JSONArray array)
	{
		// A JSONException stops the loop: changes parsed before the bad element stay in the list,
		// later ones are dropped, and the error is only logged.
		try
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject _chatChange = array.getJSONObject(i);
				ChatChange chatChange = new ChatChange();
				chatChange.type = JsonHelper.getString("type", _chatChange);
				chatChange.chatId = JsonHelper.getString("chatId", _chatChange, true);
				chatChange.token = JsonHelper.getString("token", _chatChange, true);
				chatChange.chatstepType = JsonHelper.getInt("chatstepType", _chatChange, true);
				chatChange.timestamp = JsonHelper.getString("timestamp", _chatChange, true);
				chatChange.origin = JsonHelper.getString("origin", _chatChange, true);
				chatChange.nickname = JsonHelper.getString("nickname", _chatChange, true);
				chatChange.message = JsonHelper.getString("message", _chatChange, true);
				chatChange.data = JsonHelper.getString("data", _chatChange, true);
				changes.add(chatChange);
			}
		}
		catch (JSONException e)
		{
			SdkLog.logDebug("Error Parsing JSON");

		}
	}
}
