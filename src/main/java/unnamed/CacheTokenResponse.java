/*
 * Response to CacheTokenRequest that re-reads the body through initValues and, only when the
 * status is ok, takes the token text from "__content__"; otherwise token stays null.
 */
package unnamed;

import java.util.Hashtable;

public class CacheTokenResponse extends ApiResponse
{
	public static final ResponseFactory<Hashtable> FACTORY = new ResponseFactory<Hashtable>()
	{
		@Override
		public ResponseStatus create(Hashtable data, Hashtable headers, int code)
		{
			return new CacheTokenResponse(data, headers, code);
		}
	};

	public String token;

	public CacheTokenResponse( Hashtable data, Hashtable headers, int code )
	{
		super(data, headers, code);

		initValues(data);

		if( status.isOk() )
		{
			token = getString(ApiParams.CONTENT);
		}
	}
}
