/*
 * Groups the four download states with the factory interface that builds an Android Notification
 * from an activity, a URL provider and a state.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;

public abstract class DownloadNotificationTypes {
    public enum DownloadState {
        PENDING, DOWNLOADING,

        FINISHED, ERROR
    }

    public interface NotificationFactory {

        Notification buildNotification(final Activity context,
                final UrlProvider provider, final DownloadState state);

    }
}
