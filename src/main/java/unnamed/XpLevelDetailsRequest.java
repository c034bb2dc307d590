/*
 * GET request to "XpLevelDetails" on the social server, with the token in X-nrgs-token.
 */
package unnamed;

public class XpLevelDetailsRequest extends NrgsGetRequest
{

    public XpLevelDetailsRequest(String token)
    {
        super("XpLevelDetails", null);
        this.addHeader("X-nrgs-token", token);
        this.setServer(ApiCategory.social);
    }

}
