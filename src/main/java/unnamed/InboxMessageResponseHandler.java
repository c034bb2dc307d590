/*
 * Handles the server reply to an inbox fetch: the reply is parsed into HTML and posted on the
 * event bus as an InboxMessage. Empty parsed HTML or a failed call posts an InboxMessage with null
 * as a reset, while an empty reply or a collected context posts nothing at all.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.api.model.InboxMessage;

import java.lang.ref.WeakReference;

class InboxMessageResponseHandler extends TextResponseFailureHandler {
    private static final String TAG = "InboxResponseHandler";
    private WeakReference<Context> contextRef;

    public InboxMessageResponseHandler(Context context) {
        super(TAG, "Failed to retrieve inbox: ");
        this.contextRef = new WeakReference<>(context);
    }

    private void resetInbox(){
        BusProvider.getBus().post(new InboxMessage(null));
    }

    @Override
    public void onSuccess(int httpStatus, Header[] headers, String response) {
        final Context context = contextRef.get();
        LogEventsUtils.logDebug(TAG, "Caught response: " + response);
        if (context == null) {
            return;
        }
        if(TextUtils.isEmpty(response)) {
            return;
        }

        String html = ResponseParser.parseHtml(response, context);
        if(TextUtils.isEmpty(html)) {
            //reset inbox
            resetInbox();
            return;
        }

        BusProvider.getBus().post(new InboxMessage(html));
    }

    @Override
    public void onFailure(int httpStatus, Header[] headers, String response, Throwable e) {
        super.onFailure(httpStatus, headers, response, e);
        resetInbox();
    }
}
