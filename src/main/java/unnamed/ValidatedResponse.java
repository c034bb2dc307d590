/*
 * Fills sessions through SessionListParser, calling parseSessions with false, but only when the
 * status is valid.
 */
package unnamed;

import java.util.Hashtable;

public class ValidatedResponse extends SessionListParser {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new ValidatedResponse(data, headers, httpStatusCode);
        }
    };

    public ValidatedResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);
        if (status.isValid()) {
            sessions = parseSessions(false);
        } else {
            // An invalid status is set to state 2, and sessions is not assigned here.
            status.setState(2);
        }
    }
}
