/*
 * Builds a GET request on dpp (v1) with no token header.
 */
package unnamed;

public class PrivacyPolicyRequest extends NrgsGetRequest {
    
     public PrivacyPolicyRequest() {
         super("dpp","v1");
     }
     
}
