/*
 * Runs as a bound Android service that keeps a queue of download URLs, one download thread and one
 * system notification per URL. Results arrive either as handler messages, whose codes are mapped
 * to result codes, or through onDownloadResult. Both paths clear download state and forward the
 * result to the bound listener. Notifications are posted and cancelled with the URL's hash code as
 * their ID, so showing and hiding must use the same string.
 */
package com.rennonex.app.android.native_downloader.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import unnamed.ActivityProvider;
import unnamed.DownloadHost;
import unnamed.DownloadNotificationTypes.DownloadState;
import unnamed.DownloadResultListener;
import unnamed.NativeDownloadThread;
import unnamed.UrlProvider;

/**
 * This service handles download requests.
 */

public class NativeDownloaderService extends Service implements
		DownloadResultListener {
	private static String logTag = "DOWNLOADERSERVICE";

	private static final String CONFIG_DOWNLOAD_LIST = "downloadlist";

 	/**
 	 * Built with no looper argument, so it handles messages on the looper of the thread that
 	 * creates the service.
 	 */
 	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			NativeDownloaderBase.Result.Code status =
				NativeDownloaderBase.Result.Code.NONE;
			// Code 2004 also clears networkAvailable. Code 3001 leaves the status NONE, so the
			// current URL is dismissed but nothing is forwarded. Code 4000 reports a network
			// error, and any other code reports UNKNOWN.
			switch (msg.what) {
            case 2004:
                networkAvailable = false;
				status =
					NativeDownloaderBase.Result.Code.NETWORK_ERROR;
				break;
            case 3001:
				break;
            case 4000:
				status =
					NativeDownloaderBase.Result.Code.NETWORK_ERROR;
				break;
			default:
				status =
					NativeDownloaderBase.Result.Code.UNKNOWN;
			}
			// The listener gets this copy, taken before dismissing, and receives null when no URL
			// is current.
			String url = currentUrl;
			if ( url != null ) {
				dismiss( url );
			}

			if ( listener != null &&
				 status != NativeDownloaderBase.Result.Code.NONE )
			{
				listener.onDownloadResult( url, status );
			}
		};
	};
	/**
	 * Every access synchronizes on the list itself; the other fields are read and written without
	 * a lock.
	 */
	private ArrayList<String> pendingUrls = new ArrayList<String>();
	private NativeDownloadThread downloader;
	private DownloadResultListener listener;
	private boolean networkAvailable = true;
    private boolean stopping = false;
    private Hashtable<String, Notification> notifications = new Hashtable<String, Notification>();
	private boolean notificationsEnabled = true;
	private String currentUrl;
	private int progress;
	private String lastUrl;
	private Context context = this;
	private DownloadHost notificationFactory;
	private boolean paused = false;
	private ActivityProvider config;

	@Override
	public IBinder onBind( android.content.Intent intent ) {
		return binder;
	}

	private final LocalBinder binder = new LocalBinder(); // the binder for communication service < -- > activity

	public class LocalBinder extends Binder {
	};

	/**
	 * Returning false tells Android not to call onRebind later. Stopping first and then dropping
	 * the listener keeps results from reaching a client that has gone.
	 */
	@Override
	public boolean onUnbind( Intent intent ) {
		stopDownload();
		listener = null;
		return false;
	}

	@Override
	public void onDownloadResult( String url, NativeDownloaderBase.Result.Code code ) {
		// Any result empties the whole queue, not just this URL, and the ERROR notification is
		// shown whatever code arrived.
		synchronized ( pendingUrls ) {
			pendingUrls.clear();
			currentUrl = null;
		}
		if ( listener != null ) {
			listener.onDownloadResult( url, code );
		}
		showNotification( url, DownloadState.ERROR );
		downloader = null;
		lastUrl = null;
	}

	/**
	 * Stop downloading the current url.
	 */
	public void stopDownload() {
		synchronized ( pendingUrls ) {
			pendingUrls.clear();
		}
		if ( downloader != null ) {
			downloader.cancel();
			downloader = null;
		}
		currentUrl = null;
		// Without a notification factory there is nothing to reset.
		if ( notificationFactory != null ) {
			notificationFactory.reset();
		}
		progress = 0;
		lastUrl = null;
	}

	public void dismiss( String url ) {
		removeDownload( url, true );
	}

	/**
	 * A non-null URL always has its notification hidden, but the thread is cancelled only when
	 * that URL is current.
	 */
	private void removeDownload( String url, boolean removeFromQueue ) {
		if ( removeFromQueue )
		{
			synchronized ( pendingUrls )
			{
				pendingUrls.remove( url );
			}
		}
		if ( url != null ) {
			if ( isCurrent( url ) ) {
				if ( downloader != null ) {
					downloader.cancel();
					downloader = null;
				}
			}
			hideNotification( url );
		}
	}

	/**
	 * url must not be null because equals is called on it; a null currentUrl gives false.
	 */
	public boolean isCurrent( String url ) {
		return url.equals( currentUrl );
	}

	private void hideNotification( String url ) {
		if ( url != null ) {
			Log.v( logTag, "Hide notification for: " + url
				   + "("+url.hashCode()+")" );
			NotificationManager manager =
				(NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
			manager.cancel( url.hashCode() );
		}
	}

	/**
	 * Nothing is posted unless the URL, the host and its factory exist and the factory returns a
	 * notification. Reposting the same URL replaces the earlier one, since the ID is the same
	 * hash.
	 */
	private void showNotification( String url, DownloadState state ) {
		if ( url != null && notificationFactory != null
			 && notificationFactory.getNotificationFactory() != null ) {
			UrlProvider current = notificationFactory.createProvider( url );
			Notification notification =
				notificationFactory.getNotificationFactory().buildNotification(
						config.getActivity(), current, state );
			if ( notification != null ) {
				Log.v( logTag, "Show notification for: " + url
					   + "("+url.hashCode()+"):"+state );
				if ( state == DownloadState.DOWNLOADING ) {
					notifications.put( url, notification );
				}
                NotificationManager manager =
					(NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
				manager.notify( url.hashCode(), notification );
			}
		}
	}
}
