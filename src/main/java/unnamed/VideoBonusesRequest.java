package unnamed;

public class VideoBonusesRequest extends GetRequest2
{
    public VideoBonusesRequest(String token)
    {
        // Versionless endpoint on the social server, authenticated by the token header.
        super("videobonuses", null);
        this.addHeader("X-nrgs-token", token);
        this.setServer(ApiCategory.social);
    }
}
