/*
 * Upgrade reply built on ErrorResponse, so checkValues returns joined "errors" details before the
 * message. The device token is filled only when the status is OK, and on failure it stays null.
 */
package unnamed;

import java.util.Hashtable;

public class UpgradeResponse extends ErrorResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new UpgradeResponse(values, headers, statusCode);
        }
    };

    public String deviceToken;

    public UpgradeResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isOk()) {
            deviceToken = getString2("deviceToken", (String) null);
        }
    }
}
