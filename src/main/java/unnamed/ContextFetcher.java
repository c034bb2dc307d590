/*
 * Fetches a named context tree from the IHELP endpoint and gives its root ContextNode to a
 * ContextCallback. fetchContext builds contexts/<name>?<agent query> and GETs it, and the reply
 * goes through responseHandler to handleResponse. That calls onContext, onError(2) when the root
 * fails to parse, or onError with any other non-zero arg1.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextFetcher
{
	private final ContextCallback listener;

	public ContextFetcher(ContextCallback listener)
	{
		this.listener = listener;
	}

	public void fetchContext(String contextName)
	{
		String url = "contexts/" + contextName;

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Transfer-Encoding", "gzip");

		String query = url + "?";
		query += SdkConfig.buildAgentQuery();

		HttpRequestTask.create(HttpRequestTask.Endpoint.IHELP).get(query, headers, responseHandler);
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
			ContextNode tree = parseContextResponse((String)msg.obj);
			if (tree != null)
				listener.onContext(tree);
			else
				listener.onError(2);
		}
		else
			listener.onError(msg.arg1);
	}

	// Parsing
	private static ContextNode parseContextResponse(String JSONString)
	{
		JSONObject obj = JsonHelper.parseObject(JSONString);
		if (obj != null)
			return parseContext(obj);
		else
			return null;
	}
	/**
	 * Each object needs a subcontexts array, even an empty one, because getJSONArray throws when
	 * it is absent. A child that fails returns null and is added as a null entry; only a failing
	 * root makes the whole result null.
	 */
	private static ContextNode parseContext(JSONObject obj)
	{
		try
		{
			ContextNode context = new ContextNode();
			context.contextName = JsonHelper.getString("contextname", obj);
			context.displayName = JsonHelper.getString("displayname", obj, true);
			JSONArray array = obj.getJSONArray("subcontexts");

			context.subcontexts = new ArrayList<>();
			for(int i = 0; i < array.length(); i++)
				context.subcontexts.add(parseContext(array.getJSONObject(i)));

			return context;
		}
		catch(JSONException e)
		{
			return null;
		}
	}
}
