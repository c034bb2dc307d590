/*
 * Turns one FAQ JSON object into a FaqItem by copying its string fields and answers; a null object
 * gives null.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqParser
{
	static FaqItem parseFaq(JSONObject faqObject)
	{
		FaqItem faq = new FaqItem();

		if (faqObject != null)
		{
			faq.id = JsonHelper.getString("id", faqObject);
			faq.question = JsonHelper.getString("question", faqObject);
			faq.context = JsonHelper.getString("context", faqObject);
			faq.name = JsonHelper.getString("name", faqObject);
			faq.priority = JsonHelper.getString("priority", faqObject);
			// Any exception while reading answers is printed and skipped, and the item is still
			// returned with the answers read so far.
			try
			{
				JSONArray array = JsonHelper.getArray("answers", faqObject);
				for (int j = 0; j < array.length(); j++)
					faq.answers.add(array.getString(j));
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return faq;
		} else
			return null;
	}
}
