/*
 * Reads the newsletter flag from a Hashtable body.
 */
package unnamed;

import java.util.Hashtable;

public class NewsletterSettingsResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new NewsletterSettingsResponse(data, headers, httpStatusCode);
        }
    };
    public boolean newsletter;

    public NewsletterSettingsResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);

            // Points the lookup at the body before reading. newsletter stays false when the status
            // is invalid or the key is missing.
            initValues(data);
            if (status.isValid()) {
                newsletter = getBoolean("newsletter", false);
            }
    }
}
