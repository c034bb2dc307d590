/*
 * Response to the security question change that adds no fields, so callers read only the status
 * BaseResponse derives; FACTORY builds it from body, headers and HTTP code.
 */
package unnamed;

import java.util.Hashtable;

public class ChangeSecurityQuestionResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new ChangeSecurityQuestionResponse(response, headers, statusCode);
        }
    };

    public ChangeSecurityQuestionResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
    }
    
}
