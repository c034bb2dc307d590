/*
 * Reads typing and nickname from a metainformation JSON string. If the string is not JSON, the
 * error is logged and typing stays false, which the controller shows as typing off.
 */
package unnamed;

import org.json.JSONObject;

public class TypingInfo
{
	public boolean typing;
	public String nickname;

	public TypingInfo(String change)
	{
		this.parse(change);
	}

	public void parse(String chatChange)
	{
		try
		{
			// Converting the string to a JSON

			JSONObject obj = new JSONObject(chatChange);
			this.typing = JsonHelper.getBoolean("typing", obj);
			this.nickname = JsonHelper.getString("nickname", obj);
		}
		catch (Exception e)
		{
			SdkLog.logDebug("Error Parsing JSON");
		}
	}
}
