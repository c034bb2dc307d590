/*
 * Builds the GET "SettingsV1?v=<token>&id=<settingsId>"; the v pair is left out while the token is
 * null.
 */
package unnamed;

public class CacheTokenRequest extends GetRequest
{
	public CacheTokenRequest( String cacheToken, String settingsId )
	{
		super(ApiParams.METHOD_SETTINGS, ApiParams.V1_API, ApiRequest.buildQuery(new Object[]{
				ApiParams.CACHE_TOKEN_PARAM, cacheToken,
				ApiParams.PARAM_SETTINGS_ID, settingsId}));
	}
}
