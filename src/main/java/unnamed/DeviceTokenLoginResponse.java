/*
 * Extends the authenticated response with a device token and a user language, both read only on
 * success and null when missing. A failed status is left as is, without error code 2.
 */
package unnamed;

import java.util.Hashtable;

public class DeviceTokenLoginResponse extends AuthenticatedResponse {

    public String deviceToken;
    public String userLanguage;

    public DeviceTokenLoginResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        if (this.status.isSuccessful()) {
            this.deviceToken = getString2("deviceToken", (String) null);
            this.userLanguage = getString2("userLanguage", (String) null);
        }
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {

        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new DeviceTokenLoginResponse(hash, responseHash, statusCode);
        }
    };

}
