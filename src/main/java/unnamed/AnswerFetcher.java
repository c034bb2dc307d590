/*
 * Sends a question as a JSON body to the IHELP endpoint and turns the reply into an Answer for an
 * AnswerListener. askQuestion starts the request, and the reply comes back as a Message on
 * responseHandler, which passes it through handleResponse to parseAnswer. A zero arg1 with a
 * parseable body reaches onAnswer. A body that does not parse reaches onError(2), and any other
 * arg1 goes to onError unchanged.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerFetcher
{
	private final AnswerListener listener;

	public AnswerFetcher(AnswerListener eventReceiver)
	{
		this.listener = eventReceiver;
	}

	public void askQuestion(String question)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("text", question);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Content-Transfer-Encoding", "gzip");

		String query = "ask/?";
		query += SdkConfig.buildAgentQuery();

		HttpRequestTask.create(HttpRequestTask.Endpoint.IHELP).postForm(query, new JSONObject(params).toString(), headers, responseHandler);
	}

	/**
	 * Built with the no-argument Handler constructor when the fetcher is created, so replies are
	 * delivered on that thread's Looper.
	 */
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
			Answer answer = parseAnswer((String)msg.obj);
			if (answer != null)
				listener.onAnswer(answer);
			else
				listener.onError(2);
		}
		else
			listener.onError(msg.arg1);
	}

	// Parsing

	private static Answer parseAnswer(String JsonResult)
	{
		JSONObject obj = JsonHelper.parseObject(JsonResult);
		Answer answer = new Answer();
		if (obj != null)
		{
			answer.emotion = JsonHelper.getString("emotion", obj);
			answer.response = JsonHelper.getString("response", obj);
			answer.standardQuestion = JsonHelper.getString("standardQuestion", obj);

			// Any exception while reading faqs is logged and swallowed, so the answer is still
			// returned with whatever entries were added before the failure.
			try
			{
				JSONArray array = JsonHelper.getArray("faqs", obj);
				for(int i = 0; i < array.length(); i++)
					answer.faqs.add(array.getString(i));
			}
			catch (Exception ignored)
			{
				SdkLog.logDebug("Wrong Json Format");
			}

			return answer;
		}
		else
			return null;
	}
}
