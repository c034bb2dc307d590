/*
 * Checks a contact form, encodes its fields as multipart form data and posts them with optional
 * files through HttpRequestTask, with the result coming back through a Handler to the
 * EvaluationListener. An invalid email or an empty message reports an error and sends nothing.
 * appendPart builds each part and skips null values, and the boundary is derived from the current
 * time.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the contact form as multipart form data to the iMAIL endpoint; attachments go as parts named "files".
 * customParameters is a flat list of keys and values, sent as one JSON object.
 */
public class MailSender
{
	private final EvaluationListener listener;

	public MailSender(EvaluationListener listener)
	{
		this.listener = listener;
	}

	public void send(String email, String name, String subject, String message, String recipient,
					 List<String> customParameters, List<File> files)
	{
		if (!InputUtils.isValidEmail(email)) {
			listener.onError(SdkError.INVALID_EMAIL_FORMAT);
			return;
		}
		if (!InputUtils.isNotEmpty(message)) {
			listener.onError(SdkError.EMPTY_BODY);
			return;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		// Items are read as key and value pairs, so a trailing key without a value is dropped;
		// five items yield two entries. A repeated key keeps its last value.
		if (customParameters != null)
			for (int i = 0; i + 1 < customParameters.size(); i += 2)
				parameters.put(customParameters.get(i), customParameters.get(i + 1));

		String boundary = "iAGENT" + System.currentTimeMillis();
		StringBuilder body = new StringBuilder();
		appendPart(body, boundary, "email", email);
		appendPart(body, boundary, "name", name);
		appendPart(body, boundary, "subject", subject);
		appendPart(body, boundary, "message", message);
		appendPart(body, boundary, "recipient", recipient);
		appendPart(body, boundary, "customParameters", new JSONObject(parameters).toString());

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);

		HttpRequestTask.create(HttpRequestTask.Endpoint.IMAIL).postMultipart("", body.toString(), files, boundary, headers, responseHandler);
	}

	private static void appendPart(StringBuilder body, String boundary, String name, String value)
	{
		if (value == null)
			return;
		// Each part is a boundary line, a disposition header, a blank line and then the value.
		body.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
				.append(value).append("\r\n");
	}

	/**
	 * A Handler created without a Looper binds to the constructing thread's looper, so MailSender
	 * must be constructed on a thread that has one.
	 */
	private final Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// An arg1 of 0 means success, and any other value is passed on as the error code.
			if (msg.arg1 == 0)
				listener.onRequestCompleted();
			else
				listener.onError(msg.arg1);
		}
	};
}
