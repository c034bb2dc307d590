package unnamed;

import java.util.Hashtable;

/**
 * Adds no fields, and the constructor is private, so FACTORY is the only way to build one.
 */
public class BasicResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new BasicResponse(data, headers, httpStatusCode);
        }
    };

    private BasicResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);
    }
}
