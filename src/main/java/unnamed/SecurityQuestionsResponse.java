/*
 * Holds the body's securityQuestions map, typed String to String although a raw Hashtable is
 * assigned unchecked.
 */
package unnamed;

import java.util.Hashtable;

public class SecurityQuestionsResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new SecurityQuestionsResponse(response, headers, statusCode);
        }
    };

    public Hashtable<String, String> securityQuestions;
    
    public SecurityQuestionsResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        
        // Unlike the sibling responses this does not test status.isOk(), so the map is read from
        // any body that contains the key.
        if (!isMissingIgnoreCase("securityQuestions")) {
            securityQuestions = getHashtable("securityQuestions", (Hashtable) null);
        }
    }
    
}
