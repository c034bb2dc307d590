/*
 * Has no fields of its own, so only the status from the base class matters; FACTORY creates it
 * from the parsed data.
 */
package unnamed;

import java.util.Hashtable;

public class ForgotPasswordResponse extends BaseResponse {

    public ForgotPasswordResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new ForgotPasswordResponse(hash, responseHash, statusCode);
        }
    };

}
