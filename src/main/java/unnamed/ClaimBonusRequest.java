/*
 * Builds a POST request on claimableBonuses/<id>/claim (v1), so id 7 gives
 * claimableBonuses/7/claim.
 */
package unnamed;

public class ClaimBonusRequest extends NrgsPostRequest {

    public ClaimBonusRequest(int bonusId, String sessionId) {
        super("claimableBonuses/" + bonusId + "/claim", "v1");
        addHeader("X-nrgs-token", sessionId);
        setServer(ApiCategory.social);
    }

}
