/*
 * Handles a successful text response by parsing it into messages and routing each one. In-app-only
 * messages go out as a local broadcast and are also queued in PushConnector.pendingIntents. Other
 * messages are first reported as presented, then either broadcast or shown as a notification
 * depending on PushPrefs flags.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.ResponseMessage;

import java.lang.ref.WeakReference;

/*package local*/final class ContextMessageHandler extends TextResponseFailureHandler {
	private static final String TAG = "egs";
	/**
	 * Held weakly, so the handler never keeps the context alive; once it is cleared, onSuccess
	 * stops before routing anything.
	 */
	private WeakReference<Context> contextRef;
	
	public ContextMessageHandler(Context ctx, String deviceID, String GCMSenderID) {
		super(deviceID, GCMSenderID);
		contextRef = new WeakReference<Context>(ctx);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		LogEventsUtils.logDebug(TAG, "Received message:" + response);
		// A null result means the response gave nothing to route, so processing ends here.
		ResponseMessage responseMessage = ResponseParser.parseResponseMessage(response, contextRef);
		if (responseMessage == null) return;
		Context ctx = contextRef.get();
		if (ctx==null) return;
		for(Message message : responseMessage.getMessages()) {
			// In-app only messages (no text and no title) are handed over as a local broadcast
			if (message.inapp!=null && TextUtils.isEmpty(message.text) && TextUtils.isEmpty(message.title)) {
				// The inapp_message_broadcast extra marks this intent apart from the
				// immediate-processing broadcast sent further down.
				Intent broadcastIntent = new Intent("ie.nordavex.extremepush.action_message")
					.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message)
					.putExtra("inapp_message_broadcast", true);
				PushConnector.pendingIntents.add(broadcastIntent);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(broadcastIntent);
				LogEventsUtils.logDebug(TAG, "Local broadcast sent: in-app intent with action_message");
			}
			else {
				PushConnector.instance.notifyMessageResponse("push", message, "present", null);
				// With the app in activity state and foreground notifications off, no notification
				// is shown. A broadcast follows only when immediate processing is on; otherwise
				// the message is just reported.
				if (PushPrefs.isActivityState(ctx) && !PushPrefs.isShowForegroundNotifications(ctx)) {
					if (PushPrefs.isActivityState(ctx)) {
						if (PushPrefs.isImmediatePushProcessing(ctx)) {
							LocalBroadcastManager.getInstance(ctx).sendBroadcast(
								new Intent("ie.nordavex.extremepush.action_message")
									.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message)
									.putExtra("ie.nordavex.extremepush.extras_immediate_processing", true));
							LogEventsUtils.logDebug(TAG, "Local broadcast sent: notification intent with action_message");
						}
					}
				}
				else {
					// Reached in background state, or whenever foreground notifications are
					// allowed.
					NotificationHelper.showNotification(contextRef.get().getApplicationContext(), message, (Intent)null);
					LogEventsUtils.logDebug(TAG, "Local broadcast not sent. Notification generated");
				}
			}
		}
	}
}
