/*
 * GET for timeBonus/values (v1) on the social server, authorised by X-nrgs-token.
 */
package unnamed;

public class TimeBonusValuesRequest extends NrgsGetRequest {
    public TimeBonusValuesRequest(String token) {
        super("timeBonus/values", "v1");
        addHeader("X-nrgs-token", token);
        setServer(ApiCategory.social);
    }
}
