/*
 * Shows the outcome of a campaign redeem request in a popup. Success passes true and the status
 * code, while failure first logs through the parent handler and then passes false. The popup call
 * is posted to the context's main looper, and nothing is shown once the weakly held context has
 * been collected.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.ui.PopupDialog;

import java.lang.ref.WeakReference;

class RedeemResponseHandler extends TextResponseFailureHandler {
    private static final String TAG = "RedeemResponseHandler";
    /**
     * Held weakly so a pending response does not keep the context alive; showPopup returns early
     * once it is gone.
     */
    private WeakReference<Context> contextRef;

    public RedeemResponseHandler(Context context) {
        super(TAG, "Failed to redeem campaign: ");
        this.contextRef = new WeakReference<Context>(context);
    }

    private void showPopup(final boolean success, final int statusCode) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // post Runnable to UI thread
        new Handler(context.getMainLooper()).post( new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, whatever thread delivered the response.
                PopupDialog.showRedeemResult(success, statusCode);

            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        showPopup(true, statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        showPopup(false, statusCode);
    }
}
