package unnamed;

import android.app.Activity;
import android.app.Notification;

/**
 * Holds the notification contract. DownloadController's getStatusListener returns no factory, so
 * callers must handle null.
 */
public abstract class DownloadNotifications {

	public enum DownloadStatus {
		PENDING, DOWNLOADING, FINISHED, ERROR
	};

	public interface NotificationFactory {

		Notification createNotification(Activity activity, DownloadItem item, DownloadStatus status);

		/**
		 * Update a notification to display the latest download status
		 * 
		 * @param notification the notification to update
		 * @param status the current download status to display
		 * @param statusInfo additional status information
		 */
		void updateNotification(Notification notification, DownloadStatus status, Object statusInfo);

	}

}
