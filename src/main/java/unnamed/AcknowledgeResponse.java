package unnamed;

import java.util.Hashtable;

public class AcknowledgeResponse extends BaseResponse {

    /**
     * Private and without fields. Only FACTORY creates it, and callers use only the status.
     */
    private AcknowledgeResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new AcknowledgeResponse(hash, responseHash, statusCode);
        }
    };

}
