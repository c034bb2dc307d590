/*
 * Base handler for text HTTP responses whose failure callback logs, under the tag, a fixed message
 * prefix, the response body and the exception message. Subclasses supply onSuccess and can extend
 * onFailure by calling super.
 */
package unnamed;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class TextResponseFailureHandler extends TextHttpResponseHandler {
    private final String message;
    protected final String tag;

    public TextResponseFailureHandler(String tag, String message) {
        this.message = message;
        this.tag = tag;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LogEventsUtils.logDebug(tag, this.message + responseString + ";\n" + throwable.getMessage());
    }
}
