/*
 * GET request whose URL is the path, version and query joined directly, with nulls as empty:
 * ("Settings","V1",null) gives "SettingsV1".
 */
package unnamed;

public class GetRequest extends ApiRequest
{
	protected GetRequest( String path, String apiVersion, String query )
	{
		super(String.format("%s%s%s", path, apiVersion == null ? "" : apiVersion, query == null ? "" : query), "GET");
	}
}
