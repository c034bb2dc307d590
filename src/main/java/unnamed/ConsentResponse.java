/*
 * Reads a consent query result: whether the latest version was accepted, and that version. From
 * the nested lastKnownConsent table it reads the previous decision, that decision's version and
 * its UTC date string. Every field is a boxed value or a String, left null when its key is absent
 * or the status failed.
 */
package unnamed;

import java.util.Hashtable;

public class ConsentResponse extends BaseResponse{
    
    /**
     * Boxed so that an absent value stays null instead of turning into false.
     */
    public Boolean hasAcceptedLatestVersion;
    
    public String consentLatestVersion;
    
    public Boolean wasAccepted;
    
    public String consentVersion;
    
    public String consentDateUtc;
    
    /**
     * Private, so instances come only from FACTORY. A failed status is left as is, with no error
     * code 2.
     */
    private ConsentResponse(Hashtable hash, Hashtable responseHash, int statusCode){
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            hasAcceptedLatestVersion = getBoolean("hasAcceptedLatestVersion", (Boolean) null);
            consentLatestVersion = getString2("consentLatestVersion", (String) null);
            // Read while the getters still point at the top-level table.
            final Hashtable lastKnownConsent = getHashtable("lastKnownConsent" ,(Hashtable)null);
            if(lastKnownConsent != null){
                // Switches the getters to the nested table so the next three keys are read from
                // it; without this they would be looked up at the top level.
                initValues(lastKnownConsent);
                wasAccepted = getBoolean("wasAccepted",(Boolean)null);
                consentVersion = getString2("consentVersion",(String)null);
                consentDateUtc = getString2("consentDateUtc",(String)null);
            }
        }
    }
    
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new ConsentResponse(hash, responseHash, statusCode);
        }
    };
}
