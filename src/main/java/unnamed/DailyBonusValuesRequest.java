/*
 * Builds a GET request on dailyBonus/values (v1) with the token header, sent to the social server.
 */
package unnamed;

public class DailyBonusValuesRequest extends NrgsGetRequest {
    
    public DailyBonusValuesRequest(String sessionId) {
        super("dailyBonus/values", "v1");
        addHeader("X-nrgs-token", sessionId);
        setServer(ApiCategory.social);
    }
    
}
