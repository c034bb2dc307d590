/*
 * POSTs a rating to evaluate?<agent query> on the IHELP endpoint and reports the outcome to an
 * EvaluationListener. Every field is sent as a JSON string, including type and evaluation, so true
 * and 4 become "true" and "4". The response body is not read.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluationSender
{
	private final EvaluationListener listener;

	public EvaluationSender(EvaluationListener eventReceiver)
	{
		this.listener = eventReceiver;
	}

	public void sendEvaluation(boolean evaluationType, String number, int evaluation, String comment)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "" + evaluationType);
		params.put("questionNumber", number);
		params.put("evaluation", evaluation + "");
		params.put("comment", comment);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Content-Transfer-Encoding", "gzip");

		String query = "evaluate?";
		query += SdkConfig.buildAgentQuery();

		HttpRequestTask.create(HttpRequestTask.Endpoint.IHELP).postForm(query, new JSONObject(params).toString(), headers, responseHandler);
	}

	/**
	 * Built on the thread that creates the sender, so listener callbacks run on that thread's
	 * Looper.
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
	/**
	 * Success is reported through onRequestCompleted; a non-zero arg1 goes to onError.
	 */
	private void handleResponse(Message msg)
	{
		if (msg.arg1 == 0)
			listener.onRequestCompleted();
		else
			listener.onError(msg.arg1);
	}
}
