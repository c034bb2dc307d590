/*
 * POST request whose URL is the path plus the version, with no query. A String body is sent as is,
 * an Object[] of key/value pairs becomes JSON, and any other type sends no body.
 */
package unnamed;

public class PostRequest extends ApiRequest
{
	protected PostRequest( String path, String apiVersion, Object params )
	{
		this(path, apiVersion, null, params);
	}

	protected PostRequest( String path, String apiVersion, String contentType, Object params )
	{
		super(String.format("%s%s", path, apiVersion == null ? "" : apiVersion), "POST");

		if (params != null)
		{
			String content = null;
			if (params instanceof String)
			{
				content = (String) params;
			}
			else if (params instanceof Object[])
			{
				content = JsonCodec.toJson(HashtableUtils.fromPairs((Object[]) params));
			}

			if (content != null)
			{
				setBody(content);
				addBodyHeaders(content, contentType);
			}
		}
	}

	private void addBodyHeaders( String body, String contentType)
	{
		if (body != null)
		{
			addHeader(ApiParams.contentTypeHeader, contentType == null ?  ApiParams.jsonContentType : contentType);
			// Content-Length counts UTF-8 bytes, not characters: "héllo" is 5 characters but 6
			// bytes.
			addHeader(ApiParams.contentLengthHeader, String.valueOf(body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length));
		}
	}

	@Override
	public void setBody( String body )
	{
		// Any body set later also gets a length header and the default JSON type, computed from
		// the new text.
		super.setBody(body);
		addBodyHeaders(body, null);
	}
}
