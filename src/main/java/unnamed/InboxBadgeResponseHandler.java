/*
 * Handles the server reply to an inbox badge request and publishes the outcome on the event bus. A
 * non-empty badge that differs from the stored one is saved, and the prebuilt InboxBadge carrying
 * the caller's Activity reference is posted; an empty reply, an empty or unchanged badge, or a
 * failed call posts an InboxBadge with an empty Activity reference as a reset. If the context has
 * been collected, nothing is posted.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.api.model.InboxBadge;

import java.lang.ref.WeakReference;

class InboxBadgeResponseHandler extends TextResponseFailureHandler {
    private static final String TAG = "egi";
    private WeakReference<Context> contextRef;

    private InboxBadge badge;

    public InboxBadgeResponseHandler(Context context, WeakReference<Activity> activityRef) {
        super(TAG, "Failed to retrieve inboxBadge: ");
        this.contextRef = new WeakReference<>(context);
        this.badge = new InboxBadge(activityRef);
    }

    private void resetBadge(){
        BusProvider.getBus().post(new InboxBadge(new WeakReference<Activity>(null)));
    }

    @Override
    public void onSuccess(int httpStatus, Header[] headers, String response) {
        final Context context = contextRef.get();
        LogEventsUtils.logDebug(TAG, "Caught response: " + response);
        if (context == null) {
            return;
        }
        if(TextUtils.isEmpty(response)) {
            //reset badge
            resetBadge();
            return;
        }
        String badgeValue = ResponseParser.parseBadge(response);
        // The stored badge is compared as a string: stored 3 and parsed "3" count as unchanged and
        // reset, while parsed "5" is saved and posted.
        String prevBadge = String.valueOf(PushPrefs.getInboxBadge(context));

        if(TextUtils.isEmpty(badgeValue) || TextUtils.equals(prevBadge, badgeValue)) {
            //reset badge
            resetBadge();
            return;
        }

        PushPrefs.setInboxBadge(badgeValue, context);

        BusProvider.getBus().post(badge);
    }

    @Override
    public void onFailure(int httpStatus, Header[] headers, String response, Throwable e) {
        super.onFailure(httpStatus, headers, response, e);
        resetBadge();
    }
}
