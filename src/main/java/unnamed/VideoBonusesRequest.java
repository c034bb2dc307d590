/*
 * GET request for video bonuses on the social server, with no version and the token in
 * X-nrgs-token.
 */
package unnamed;

public class VideoBonusesRequest extends NrgsGetRequest
{
    public VideoBonusesRequest(String token)
    {
        super("videobonuses", null);
        this.addHeader("X-nrgs-token", token);
        this.setServer(ApiCategory.social);
    }
}
