/*
 * Builds the GET "SettingsV1?v=<token>&platform=<p>&version=<n>"; version 3 becomes "version=3",
 * and a null token or platform drops its pair.
 */
package unnamed;

public class VersionedSettingsRequest extends GetRequest
{

	public VersionedSettingsRequest( String cacheToken, String platform, int version )
	{
		super(ApiParams.METHOD_SETTINGS, ApiParams.V1_API, ApiRequest.buildQuery(new Object[]{
				ApiParams.CACHE_TOKEN_PARAM, cacheToken,
				ApiParams.PLATFORM, platform,
				ApiParams.VERSION, version }));
	}
}
