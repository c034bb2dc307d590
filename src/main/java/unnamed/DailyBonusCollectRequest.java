/*
 * Builds a POST request on dailyBonus/collect (v1) with the token header, sent to the social
 * server.
 */
package unnamed;

public class DailyBonusCollectRequest extends NrgsPostRequest {
    
    public DailyBonusCollectRequest(String sessionId) {
        super("dailyBonus/collect", "v1");
        addHeader("X-nrgs-token", sessionId);
        setServer(ApiCategory.social);
    }
    
}
