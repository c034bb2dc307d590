/*
 * Builds a POST request on consent/consent (v1) that sends the consent type and the accepted flag,
 * with the token header.
 */
package unnamed;

public class ConsentUpdateRequest extends NrgsPostRequest {

    public ConsentUpdateRequest(final ConsentType accountConsentType, boolean isAccepted, String sessionId) {
        super("consent/consent", "v1");
        // A null type is sent as an empty string.
        addParams(new Object[]{
            "consentType", (accountConsentType == null ? "" : accountConsentType),
            "accepted", isAccepted
        });
        addHeader("X-nrgs-token", sessionId);
    }

}
