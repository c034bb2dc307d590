/*
 * Parses an availability answer: on success it reads isAvailable into available, defaulting to
 * false, and on failure it sets error code 2 and leaves available false.
 */
package unnamed;

import java.util.Hashtable;

public class AvailabilityResponse extends BaseResponse {

    public boolean available;

    public AvailabilityResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (status.isSuccessful()) {
            available = getBoolean("isAvailable", false);
        } else {
            status.setErrorCode(2);
        }
    }

    /**
     * The factory lets callers build this response from parsed data without naming the class.
     */
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {

        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new AvailabilityResponse(hash, responseHash, statusCode);
        }

    };

}
