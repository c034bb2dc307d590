/*
 * Holds one HTTP request together with the objects that send it and the listeners told about it,
 * and counts the attempts left. execute hands the request, this context and a callback to the
 * dispatcher. Subclasses decide what a response means in handleResponse and can use
 * connectRequest, executeWith, consumeAttempt and canRetry to send the request again. Begin and
 * end lifecycle events each fire at most once between calls to resetFlags, which execute runs
 * before dispatching. When a needed collaborator is missing, calls return an HttpResult wrapping
 * CALLCONTEXT_ERROR instead of throwing.
 */
package com.rennonex.app.core.network;

import unnamed.HttpCallFactory;
import unnamed.HttpRequest;
import unnamed.ResponseFactory;
import unnamed.ResponseStatus;
import unnamed.Lifecycle;
import unnamed.LevelLogger;
import unnamed.NetworkCallHandler;
import unnamed.ErrorStatus;
import unnamed.HttpResult;
import unnamed.ResponseStatusListener;
import unnamed.ResponseListener;

/**
 * A data class that is used in order to perform one or more
 * network requests. It provides the request and its callbacks 
 * will be invoked for lifecycle / outcomes of the call.
 * 
 *
 */
public abstract class NetworkCallContext 
{
	/**
	 * CALLCONTEXT_ERROR is wrapped in a ErrorStatus when no starter or dispatcher is set. It is
	 * not used as a response status.
	 */
	protected static final int CALLCONTEXT_ERROR = 1;
	/**
	 * Caps logged messages at 10240 characters; maxLogLength starts from this value.
	 */
	protected static final int MAX_LOG_LENGTH = 10*1024;
	
	// Mapping of HTTP status codes
	public static final int CONNECTION_ERROR = 10;
	public static final int HTTP_OK = 200;
	public static final int HTTP_REDIRECTION = 300;
	public static final int HTTP_MOVED_PERMANENTLY = 301;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_CREATED = 201;
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
	public static final int HTTP_TOO_MANY_REQUESTS = 429;
	public static final int HTTP_SERVER_UNAVAILABLE = 503;
	public static final int HTTP_UNAVAILABLE_FOR_LEGAL_REASONS = 451;
	
	// Remaining number of attempts.
	private int remainingAttempts;
	
	private HttpRequest request;
	private HttpCallFactory dispatcher;
	private Lifecycle lifecycleListener;
	private NetworkCallHandler requestStarter;
	private ResponseStatusListener responseListener;
	private LevelLogger logSink;
	private boolean finishSent;
	private boolean startSent;
	private int maxLogLength;
	private boolean loggingEnabled;
	protected ResponseFactory responseFactory;


	public NetworkCallContext(ResponseStatusListener responseListener, Lifecycle lifecycle, 
			HttpRequest request, ResponseFactory factory, NetworkCallHandler starter, HttpCallFactory loader, int remainingAttempts, LevelLogger logger)
	{
		this.responseFactory = factory;
		this.request = request;
		this.requestStarter = starter;
		this.dispatcher = loader;
		this.responseListener = responseListener;
		this.lifecycleListener = lifecycle;
		this.logSink = logger;
		this.maxLogLength = MAX_LOG_LENGTH; 
		this.remainingAttempts = remainingAttempts;
	}	

	public void setLoggingEnabled (boolean enabled)
	{
		loggingEnabled = enabled;
	}
	
	protected void logMessage (String message)
	{
		// Nothing is logged unless setLoggingEnabled turned logging on and a logger was supplied;
		// a null message is dropped.
		if (loggingEnabled && logSink != null && message != null)
		{
			logSink.verbose(truncateLog(message));
		}
	}
	
	protected void logMessageOrNull (String message)
	{
		if (loggingEnabled && logSink != null)
		{
			// Unlike logMessage, this logs a null message as the text null.
			logMessage (truncateLog (message != null ? message : "null"));
		}
	}
	
	private String truncateLog (String message)
	{
		// A message of 15000 characters is cut to its first 10240.
		if(message.length() > maxLogLength)
		{
			message = message.substring(0, maxLogLength);
		}
		return message;
	}
	
	protected boolean hasConnector()
	{
		return requestStarter != null;
	}
	
	protected HttpResult connectRequest (ResponseListener callback)
	{
		if (requestStarter != null) 
		{
			// The starter receives this context itself, so it can read the request and call back
			// into the lifecycle methods.
			return requestStarter.execute(this, callback);
		}
		return new HttpResult (new ErrorStatus (CALLCONTEXT_ERROR));
	}

	protected void deliverFailure(int status, 
			NetworkCallContext context, final ResponseListener callback)
	{
		if (context != null)
		{
			// The failure response is built with the given context's factory, using a null body
			// and null headers. It is handled first, then the end event fires, and only then is
			// the result listener told.
			ResponseStatus response = context.responseFactory.create (null, null, status);
			handleResponse (response, context, callback);
			context.notifyFinished();
			context.deliverResponse(response);
		} 
		else 
		{
			logMessage ("Missing NetworkCallContext object");
		}
	}

	public HttpResult execute (final ResponseListener responseListener)
	{
		if (dispatcher != null && responseListener != null)
		{
			resetFlags();
			// Flags are reset so begin and end can fire again for this run; the task id is null
			// here, while executeWith passes its own.
			return dispatcher.create (null, request, this, responseListener);
		}
		return new HttpResult (new ErrorStatus (CALLCONTEXT_ERROR));
	}	
	
	protected HttpResult executeWith(String taskId, NetworkCallContext context, ResponseListener callback)
	{
		if (context != null)
		{
			// Clearing the starter makes hasConnector false and connectRequest fail for that
			// context from now on, even when no dispatcher is set.
			context.requestStarter = null;
		}
		if (context != null && context.dispatcher != null)
		{
			return context.dispatcher.create (taskId, context.request, context, callback);
		} 
		return new HttpResult (new ErrorStatus (CALLCONTEXT_ERROR));
	}

	protected void resetFlags() 
	{
		finishSent = false;
		startSent = false;
	}

	public void notifyStarted() 
	{
		// startSent keeps begin from firing twice when more than one path reports the start.
		if(lifecycleListener != null && !startSent) {
			startSent = true;
			lifecycleListener.begin();
		}
	}

	public void notifyFinished() 
	{
		if(lifecycleListener != null && !finishSent) {
			finishSent = true;
			lifecycleListener.end();
		}
	}
	
	public void deliverResponse(ResponseStatus response) {
		if(responseListener != null) {
			responseListener.onResult(response);
		}
	}
	
	/**
	 * Handles the response of the given context.
	 */
	protected abstract void handleResponse(ResponseStatus response, NetworkCallContext context, ResponseListener callback);


	protected void consumeAttempt() {
		// There is no lower bound, so calling this with no attempts left drives the count negative
		// and canRetry stays false.
		remainingAttempts--;
	}

	protected boolean canRetry() {
		// With 3 initial attempts, three calls to consumeAttempt bring the count to 0, and
		// canRetry then returns false.
		return remainingAttempts > 0;
	}

}
