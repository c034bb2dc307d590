/*
 * Sends user settings to the push service and links push flags to Android notification channels.
 * Key/value settings and the user id go to PushConnector.instance as tracked events, and reset
 * opens the push inbox for the current Activity. Turning a flag on creates a channel named after
 * the key, and a save request opens that channel's system settings. On Android O and newer, hasKey
 * first copies the channel's real enabled state into the base class's flag.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class EngagementTracker extends PushSettingsBase {

    private ActivityProvider contextProvider;

    public EngagementTracker(ActivityProvider activity, AppMvcController context) {
        super(context);
        this.contextProvider = activity;
    }

    @Override
    protected void onUserIdChanged(String userId) {
        // The id is sent under the fixed event key user.external_id.
        PushConnector.instance.trackEvent("user.external_id", userId);
    }

    @Override
    public void setValue(String key, String value) {
        PushConnector.instance.trackEvent(key, value);
    }

    @Override
    public void reset() {
        PushConnector.instance.openInbox(contextProvider.getActivity());
    }

    @Override
    public void setFlags(String key, boolean value, boolean save) {
        // The base class stores the flag first. Channel work follows, using the Activity taken
        // from contextProvider.
        super.setFlags(key, value, save);
        if (value) {
            NotificationChannelHelper.createNotificationChannel(contextProvider.getActivity(), key);
        }
        // A save request opens the channel settings screen even when value is false.
        if (save) {
            NotificationChannelHelper.openChannelSettings(contextProvider.getActivity(), key);
        }
    }

    public void logUserInfo() {
        refreshUserId();
        AppLog.info(PushConnector.instance.getDeviceParams((Context) contextProvider.getActivity()).toString());
    }

    @Override
    public boolean hasKey(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean channelEnabled = NotificationChannelHelper.isChannelEnabled(contextProvider.getActivity(), key);
            // This calls super.setFlags rather than the override, so syncing neither creates a
            // channel nor opens settings. Passing save=false keeps it a plain state update.
            super.setFlags(key, channelEnabled, false);
        }
        // Below O the flag stored in the base class is returned unchanged.
        return super.hasKey(key);
    }
}
