/*
 * Text response handler that logs the body on success under its tag and, through its parent, logs
 * the message, body and error on failure.
 */
package unnamed;

import cz.msebera.android.httpclient.Header;

public class TextResponseLoggingHandler extends TextResponseFailureHandler {
    public TextResponseLoggingHandler(String tag, String message) {
        super(tag, message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        LogEventsUtils.logDebug(this.tag, "Success: " + responseString);
    }
}
