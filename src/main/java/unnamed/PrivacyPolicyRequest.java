package unnamed;

public class PrivacyPolicyRequest extends GetRequest2 {
    
     /**
      * No session token is needed, so no header is added.
      */
     public PrivacyPolicyRequest() {
         super("dpp","v1");
     }
     
}
