/*
 * Requests a filtered list of FAQs from the IHELP endpoint and returns a FaqList to a FaqListener.
 * fetchFaqs builds the query and GETs it, and the reply passes through responseHandler and
 * handleResponse to parseFaqs, which uses FaqParser for each item.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqFetcher
{
	private final FaqListener listener;

	public FaqFetcher(FaqListener listener)
	{
		this.listener = listener;
	}

	public void fetchFaqs(String order, String limit, String context, String search)
	{
		// order and limit go into the URL as given. Only context and search are UTF-8 URL-encoded,
		// so a space in search becomes +.
		String url = "faqs?order=" + order;
		try
		{
			url += "&limit="+limit;
			url += "&context=" + URLEncoder.encode(context, "utf-8");
			url += "&search=" +  URLEncoder.encode(search, "utf-8");
		}
		catch (UnsupportedEncodingException ignored) { }

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Transfer-Encoding", "gzip");

		url += "&";
		url += SdkConfig.buildAgentQuery();

		HttpRequestTask.create(HttpRequestTask.Endpoint.IHELP).get(url, headers, responseHandler);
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
			FaqList list = parseFaqs((String)msg.obj);
			if (list != null)
				listener.onFaqs(list);
			else
				listener.onError(2);
		}
		else
			listener.onError(msg.arg1);
	}

	private static FaqList parseFaqs(String jsonResult)
	{
		// A body that is not a JSON array, or any element that is not an object, gives null and so
		// onError(2). An empty array gives an empty list that still reaches onFaqs.
		JSONArray array = JsonHelper.parseArray(jsonResult);

		FaqList list = new FaqList();
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{
				try
				{
					JSONObject faqObject = array.getJSONObject(i);
					FaqItem faq = FaqParser.parseFaq(faqObject);
					list.items.add(faq);
				} catch (JSONException e)
				{
					return null;
				}
			}
			return list;
		} else
			return null;
	}

}
