/*
 * Sends HTTP requests through OkHttp, either blocking (execute) or queued with a callback
 * (executeAsync), and turns each response into a status code, a header table and a fully read body
 * string. Both paths first build an OkHttp Request from an HttpRequest and pass the call through
 * FirebasePerfOkHttpClient. When the inherited transformer is set, status, headers and body each
 * go through it before they are logged and handed on. Failures are reported to the log listener by
 * host and path and reach the caller as CONNECTION_ERROR. An optional in-memory cookie jar, shared
 * by every call of this client, keeps cookies per host.
 */
package com.rennonex.app.core.network;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import unnamed.Cancelable;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import unnamed.DefaultLogListener;
import okhttp3.Headers;
import unnamed.UrlRequester;
import unnamed.HttpRequest;
import unnamed.ResponseFactory;
import unnamed.ResponseStatus;
import okhttp3.HttpUrl;
import unnamed.HashtableUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.ResponseListener;
import unnamed.SecureSocketFactory;

/**
 * UrlRequester built on OkHttpClient. Every call goes through FirebasePerfOkHttpClient, and each
 * response body is read fully into a String before the listener sees it.
 */
public class AndroidUrlRequester extends UrlRequester
{
    /**
     * Built once in the constructor, so its timeouts, cookie jar and socket setup apply to every
     * call made by this requester.
     */
    private OkHttpClient client;
	
	public AndroidUrlRequester (boolean verbose, int timeout, boolean activateCookieManager, DefaultLogListener listener)
	{
		super (verbose, listener);
		
		// The same timeout in milliseconds bounds connecting, reading and writing separately, so a
		// timeout of 5000 allows up to five seconds for each phase.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
		.connectTimeout(timeout, TimeUnit.MILLISECONDS)
		.readTimeout(timeout, TimeUnit.MILLISECONDS)
		.writeTimeout(timeout, TimeUnit.MILLISECONDS);
		if (activateCookieManager)
		{
			builder.cookieJar(new CookieJar()
			{
				// Maps a host name to that host's cookies, keyed by cookie name. Both jar methods
				// lock on this map because OkHttp may call them from several threads at once.
				private final HashMap<String, HashMap<String, Cookie>> cookies = new HashMap<String, HashMap<String, Cookie>> ();
				
				@Override
				public void saveFromResponse(HttpUrl url, List<Cookie> list) 
				{
					synchronized (cookies) 
					{
		                if (!list.isEmpty())
		                {
		                    String domain = url.host();
		                    HashMap<String, Cookie> values = cookies.get(domain);
		                    if (values == null) 
		                    {
		                        values = new HashMap<String, Cookie>();
		                        cookies.put(domain, values);
		                    }
		                    long currentTime = System.currentTimeMillis();
		                    for (Cookie c : list) 
		                    {
		                        if (c != null) 
		                        {
		                        	// A cookie whose expiry is already past deletes any stored
		                        	// cookie of the same name, which is how a server clears a
		                        	// cookie; for example, an expiresAt of 0 removes it.
		                        	if (c.expiresAt() < currentTime) 
		                        	{
		                                values.remove(c.name());
		                            }
		                        	else
		                        	{
		                        		// A cookie whose name is already stored for this host
		                        		// replaces the stored one, whatever its path.
		                        		values.put(c.name(), c);
		                        	}
		                        }
		                    }
		                }
					}
				}
				
				@Override
				public List<Cookie> loadForRequest(HttpUrl url) 
				{
					synchronized (cookies) 
					{
		                String domain = url.host();
		                List<Cookie> reqCookies = new ArrayList<Cookie>();
		                HashMap<String, Cookie> values = cookies.get(domain);
		                if (values != null) 
		                {
		                	long currentTime = System.currentTimeMillis();
		                    Iterator<Cookie> it = values.values().iterator();
		                    while (it.hasNext()) 
		                    {
		                        Cookie c = it.next();
		                        if (c != null)
		                        {
		                        	// Expired cookies are pruned only while loading, so a host's
		                        	// map shrinks only when a request to that host is made.
		                        	if (c.expiresAt() < currentTime) 
		                        	{
		                                it.remove();
		                            } 
		                        	else if (c.matches(url)) 
		                            {
		                        		// matches checks domain, path and the secure flag against
		                        		// the request URL, so a stored, unexpired cookie can still
		                        		// be left out.
		                        		reqCookies.add(c);
		                            }
		                        }
		                    }
		                }
		                // Returns an empty list, never null, when the host has no stored cookies.
		                return reqCookies;
					}
				}
			});
		}
		client = SecureSocketFactory.install(builder).build();
		
		this.listener = listener;
	}

	@Override
	public Cancelable executeAsync (HttpRequest request, final ResponseListener responseListener)
	{
		Request aRequest = buildRequest (request);
		Call call = client.newCall (aRequest);
		return enqueueRequest (call, responseListener);
	}

	@Override
	public ResponseStatus execute (HttpRequest request, ResponseFactory factory)
	{
		Request aRequest = buildRequest (request);
		Call call = client.newCall (aRequest);
		return executeRequest (call, factory);
	}
	
	private Cancelable enqueueRequest(final Call call, final ResponseListener responseListener)
	{
		FirebasePerfOkHttpClient.enqueue(call, new Callback()
		{
			
			@Override
			public void onFailure(Call call, IOException ex) 
			{
				// A cancelled call also ends up in onFailure; such calls are dropped without a
				// report, so the listener gets no response for them.
				if (!call.isCanceled())
				{
					reportError (call, ex);
					if (verbose)
					{
						String url = call.request () != null && call.request ().url () != null ? call.request ().url ().toString () : null;
						logResponse (NetworkCallContext.CONNECTION_ERROR, null, ex.getMessage (), 0L, url);
					}
					if (responseListener != null)
	                {
			            // On failure the listener receives a null body and null headers, with
			            // CONNECTION_ERROR in place of an HTTP status.
			            responseListener.onResponse (null, null, NetworkCallContext.CONNECTION_ERROR);
			        }
				}
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException 
			{
				int status = getStatusCode (response);
				Hashtable headers = getHeaders(response);
				String body = null;
				try
				{
					body = getBody (response);
				}
				catch (IOException ex)
				{
					// If reading the body fails, the HTTP status read earlier is replaced by
					// CONNECTION_ERROR, while the headers already read are still passed on.
					reportError (call, ex);
					status = NetworkCallContext.CONNECTION_ERROR;
				}
				try
				{
					// Closing the response releases the connection even though getBody already
					// closed the body; any exception here is only printed.
					response.close ();
				}
				catch (Exception ex)
				{
					ex.printStackTrace ();
				}
				
				if (verbose)
				{
					String url = call.request () != null && call.request ().url () != null ? call.request ().url ().toString () : null;
					// Duration is the gap in milliseconds between OkHttp's send and receive
					// timestamps, so a request sent at 1000 and answered at 1250 logs 250.
					long duration = response.receivedResponseAtMillis () - response.sentRequestAtMillis ();
					logResponse (status, headers, body, duration, url);
				}
				if (responseListener != null)
                {
		            responseListener.onResponse (body, headers, status);
		        }
			}
		});
		// Cancelling the returned handle cancels the queued call, which then ends in onFailure and
		// is ignored there.
		return new Cancelable ()
		{
			@Override
			public void cancel()
			{
				call.cancel ();
			}
		};
	}
	
	private ResponseStatus executeRequest (Call call, ResponseFactory factory)
	{
		Response response = null;
		try 
		{
			// Blocks the calling thread until the response arrives or the call fails.
			response = FirebasePerfOkHttpClient.execute (call);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			reportError (call, e);
		}
		// With no response, status becomes CONNECTION_ERROR and headers and body stay null, yet
		// the factory is still called with them.
		int status = response != null ? getStatusCode (response) : NetworkCallContext.CONNECTION_ERROR;
		Hashtable headers = response != null ? getHeaders (response) : null;
		String body = null;
		if (response != null)
		{
			try
			{
				body = getBody (response);
			}
			catch (IOException e)
			{
				e.printStackTrace ();
				reportError (call, e);
				status = NetworkCallContext.CONNECTION_ERROR;
			}
		}
		try
		{
			if (response != null)
			{
				response.close ();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
		if (verbose)
		{
			String url = call.request () != null && call.request ().url () != null ? call.request ().url ().toString () : null;
			long duration = response != null ? response.receivedResponseAtMillis () - response.sentRequestAtMillis () : 0L;
			logResponse (status, headers, body, duration, url);
		}
		return createResponse (factory, body, headers, status);
	}
	
	private Request buildRequest (HttpRequest request)
	{
		// The transformer may replace the whole request before anything is logged or built, so the
		// log shows the transformed request.
		if (transformer != null)
		{
			request = transformer.transform (request);
		}
		
		if (verbose)
		{
			logRequest (request);
		}

		Request.Builder builder = new Request.Builder ();
		builder.url (request.getUrl ());

		Vector headers = request.getHeaders ();
		
		MediaType mediaType = null;
		if (headers != null)
		{
			for (int i = 0; i < headers.size (); i += 2)
			{
				String headerName = (String) headers.get(i);
				String headerValue = (String) headers.get(i + 1);

				// Only an exact, case-sensitive Content-Type name sets the body's media type, and
				// that header is still added as a normal header too.
				if ("Content-Type".equals(headerName))
				{
					mediaType = MediaType.parse (headerValue);
				}
				builder.addHeader (headerName, headerValue);
			}
		}
		String body = request.getBody ();
		// A null body means no request body at all; OkHttp rejects that for methods such as POST
		// that require one.
		RequestBody requestBody = body != null ? RequestBody.create (mediaType, body) : null;
		if (body != null)
		{
			builder.method (request.getMethod(), requestBody);
		} 
		else
		{
			builder.method (request.getMethod(), null);
		}

		return builder.build();
	}
	
	private int getStatusCode (Response response)
	{
		int status =  response.code ();
		if (transformer != null)
		{
			// The transformer may remap the raw HTTP code before it is logged or delivered.
			status = transformer.transform (status);
		}
		return status;
	}
	
	private Hashtable getHeaders (Response response)
	{
		Hashtable headers = null;
		Headers rHeaders = response.headers ();
		if (rHeaders != null)
		{
			// The multimap holds a list of values per header name, and HashtableUtils turns it
			// into the Hashtable that is passed on.
			headers = HashtableUtils.fromMap (rHeaders.toMultimap ());
			if (transformer != null)
			{
				headers = transformer.transform (headers);
			}
		}
		return headers;
	}
	
	private String getBody (Response response) throws IOException
	{
		String body = null;
		ResponseBody rBody = response.body ();
		if (rBody != null)
		{
			try 
			{
				// Reads the whole body into memory. If that throws, the caller reports a
				// connection error.
				body = rBody.string();
				if (transformer != null)
				{
					body = transformer.transform (body);
				}
			} 
			finally 
			{
				// The finally block closes the body even when reading or transforming throws, and
				// the exception then reaches the caller.
				rBody.close ();
			}
		}
		return body;
	}

	private void reportError (Call call, Exception ex)
	{
		if (listener != null)
		{
			Request r = call.request ();
			HttpUrl url = r != null ? r.url () : null;
			String host = url != null ? url.host() : null;
			String path = url != null ? url.url ().getPath () : null;
			// The empty string is used only when no exception is given; an exception without a
			// message passes its null message.
			listener.onLog (host, path, ex != null ? ex.getMessage () : ""); 
		}
	}
	
	@Override
	public void logBody(String body) 
	{
		if (body != null && body.length() > 0)
		{
			try
			{
				// Bodies that parse as a JSON object are re-indented with four spaces; anything
				// else, including a JSON array, is logged unchanged.
				JSONObject json = new JSONObject(body);
				body = json.toString(4);
			}
			catch (JSONException e)
			{
				// Not JSON, log the body as it is.
			}
			// Output is cut to logLimit characters, so a 20000-character body with a limit of
			// 10000 logs only its first 10000.
			log (body != null && body.length() > logLimit ? body.substring(0, logLimit) : body);
		}
	}
}
