/*
 * Builds a GET request on consent/consent (v1) with the consent type as a parameter and the token
 * header.
 */
package unnamed;

public class ConsentRequest extends NrgsGetRequest{
    
    public ConsentRequest(final ConsentType type, String sessionId) {
        super("consent/consent", "v1");
        addParam("consentType", type);
        addHeader("X-nrgs-token", sessionId);
    }
    
}
