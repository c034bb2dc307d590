/*
 * Base for API requests: an HttpRequest with a cacheable flag, which makes MobileCoreService leave
 * out the API path, plus a query-string builder.
 */
package unnamed;

public class ApiRequest extends HttpRequest
{
	private boolean cacheable;

	protected ApiRequest( String url, String method )
	{
		super(url, method);
	}

	public boolean getCacheable()
	{
		return cacheable;
	}

	protected void setCacheable( boolean cacheable )
	{
		this.cacheable = cacheable;
	}

	// Builds "?key=value&..." from key/value pairs, skipping pairs with a null key or value
	public static String buildQuery(Object[] args)
	{
		StringBuilder result = new StringBuilder();
		if (args != null)
		{
			result.append("?");

			// Pairs are read two at a time, so an odd-length array throws
			// ArrayIndexOutOfBoundsException on its last key.
			for (int parametersIndex = 0; parametersIndex < args.length; parametersIndex += 2)
			{
				if (args[parametersIndex] != null && args[parametersIndex + 1] != null)
				{
					result.append(args[parametersIndex].toString());
					result.append("=");
					result.append(args[parametersIndex + 1].toString());
					result.append("&");
				}
			}
		}
		if (result.length() == 0)
		{
			return "";
		}
		// Drops the trailing "&", or a lone "?" when every pair was skipped: {"v","t","id",null}
		// builds "?v=t&" and returns "?v=t".
		return result.substring(0, result.length() - 1);
	}
}
