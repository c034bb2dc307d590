/*
 * Wraps a parsed response body as a ConfigReader together with the HTTP status code, the headers
 * and the body's "Message" text. A context and listener stored by setContext let execute hand the
 * call back to that context.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.Hashtable;

public class ApiResponse extends ConfigReader implements ResponseStatus
{
	public static final ResponseFactory<Hashtable> factory = new ResponseFactory<Hashtable>()
	{
		@Override
		public ResponseStatus create(Hashtable data, Hashtable headers, int code)
		{
			return new ApiResponse(data, headers, code);
		}
	};


	private static final String  MESSAGE      = "Message";
	public int statusCode;

	public String message;
	public Hashtable headers;
	private NetworkCallContext    callContext;
	private ResponseListener        responseHandler;

	public ApiResponse( Hashtable data, Hashtable headers, int code )
	{
		super(data);

		this.statusCode = code;

		this.headers = headers;
		// Null when the body has no "Message" entry; getMessage and checkValues both return this
		// field.
		message = getString(MESSAGE, (String) null);
	}

	@Override
	public int getStatusCode()
	{
		return statusCode;
	}

	public String checkValues()
	{
		return message;
	}

	public String getMessage()
	{
		return checkValues();
	}

	void setContext( NetworkCallContext callContext, ResponseListener responseHandler )
	{
		this.callContext = callContext;
		this.responseHandler = responseHandler;
	}

	public HttpResult execute()
	{
		NetworkCallContext callContext = this.callContext;
		// Without a context set through setContext, execute reports error -1003 and calls nothing.
		if( callContext == null )
		{
			return new HttpResult( new ErrorStatus( -1003 ) );
		}

		return callContext.execute( responseHandler );
	}
}
