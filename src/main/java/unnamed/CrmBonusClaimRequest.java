/*
 * Builds a POST request on crmBonuses/<pcode> with no version, with the token header, sent to the
 * social server.
 */
package unnamed;

public class CrmBonusClaimRequest extends NrgsPostRequest {

    public CrmBonusClaimRequest(String pcode, String sessionId) {
        super("crmBonuses/" + pcode, null);
        addHeader("X-nrgs-token", sessionId);
        setServer(ApiCategory.social);
    }

}
