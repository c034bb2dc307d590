/*
 * POST to timeBonus/collect (v1) on the social server, authorised by X-nrgs-token.
 */
package unnamed;

public class TimeBonusCollectRequest extends NrgsPostRequest {
    public TimeBonusCollectRequest(String token) {
        super("timeBonus/collect", "v1");
        addHeader("X-nrgs-token", token);
        setServer(ApiCategory.social);
    }
}
