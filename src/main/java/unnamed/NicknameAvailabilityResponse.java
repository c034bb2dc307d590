/*
 * Reads nickname availability and optional suggestions from a Hashtable body.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class NicknameAvailabilityResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int HttpStatusCode) {
            return new NicknameAvailabilityResponse(data, headers, HttpStatusCode);
        }
    };
    public boolean isAvailable;
    public Vector suggestedNicknames;

    public NicknameAvailabilityResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);

            if (status.isValid()) {
                // isAvailable falls back to false and suggestedNicknames to null when a key is
                // absent or the status is invalid, so a failed call reads as unavailable.
                isAvailable = getBoolean("isAvailable", false);
                suggestedNicknames = getVector2("suggestedNicknames", (Vector) null);
            }
    }
}
