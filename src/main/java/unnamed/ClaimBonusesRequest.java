/*
 * Builds a POST request on claimableBonuses/claim (v1) whose bonusIds parameter is a Vector built
 * from the given list, with the token header, sent to the social server.
 */
package unnamed;

import java.util.List;
import java.util.Vector;

public class ClaimBonusesRequest extends NrgsPostRequest {

    public ClaimBonusesRequest(List<Integer> bonusIds, String sessionId) {
        super("claimableBonuses/claim", "v1", null, new Object[]{
            "bonusIds", new Vector(bonusIds)
        });
        addHeader("X-nrgs-token", sessionId);
        setServer(ApiCategory.social);
    }

}
