package com.rennonex.downloader.base;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import unnamed.DisplayInfo;
import unnamed.DownloadErrorCode;
import unnamed.DownloadItem;
import unnamed.ItemDownloadListener;
import unnamed.DownloaderController;

/**
 * Base class for downloaders. Implementation for this base-class will decide how files are
 * downloaded, how and from where to save files, etc.
 */
public abstract class DownloaderBase {

	/**
	 * Negative result codes returned by startDownload and resumeDownload. The service also returns
	 * RESULT_UNKNOWN_ERROR when no downloader has been set.
	 */
	public final static int RESULT_UNKNOWN_ERROR = -2;
	public final static int RESULT_NETWORK_ERROR = -3;
	public final static int RESULT_STORAGE_ERROR = -4;

	protected ItemDownloadListener listener;

	protected Handler handler;

	protected DisplayInfo settings;


	public DownloaderBase(DisplayInfo settings) {
		super();
		this.settings = settings;
	}


	/**
	 * Set the download observer that receives progress, error and completion events.
	 * The new observer is notified once without an item name.
	 */
	public void setListener(final ItemDownloadListener observer) {
		this.listener = observer;

		// notify the observer on a separate thread and wait for it to finish
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A null name reaches the observer's onStarted with no item. DownloaderService
				// treats that as "nothing finished" and starts the head of its queue.
				onFinished(null);
			}
		});

		thread.start();
		try {
			// The caller blocks until the callback returns. If interrupted, the trace is printed
			// and setListener returns while the thread may still be running.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Start the download for a game.
	 *
	 * @param ctx
	 *            The context
	 * @param item
	 *            The download item
	 * @return A result code
	 */
	public abstract int startDownload(Context ctx, DownloadItem item);

	/**
	 * Passed to startDownloadWithControl so the caller can ask a running transfer to stop or
	 * suspend.
	 */
	public interface DownloadControl {
		boolean isPaused();

		boolean isCancelled();
	}

	public static class DownloadResult {

		public enum DownloadState {
			FINISHED, CANCELLED, PAUSED, ERROR
		};

		public DownloadState state;
		public DownloadErrorCode error;

		public DownloadResult(DownloadState state, DownloadErrorCode error) {
			this.state = state;
			this.error = error;
		}
	}

	/**
	 * start or resume a download, supporting cancel and pause operations
	 *
	 * @param ctx the application context
	 * @param item the item to download
	 * @param control provides callbacks for cancellation and pauses
	 * @return the final state and the error of the download
	 */
	public abstract DownloadResult startDownloadWithControl(Context ctx, DownloadItem item, DownloadControl control);

	/**
	 * Resume download for a game.
	 *
	 * @param ctx
	 *            The context
	 * @param item
	 *            The download item
	 * @return A result code
	 */
	public abstract int resumeDownload(Context ctx, DownloadItem item);


	public static class DownloadError extends Exception {

		private static final long serialVersionUID = 3738450476385989392L;

	}

	/**
	 * Check whether or not a download item has been downloaded in its entirety
	 * already.
	 *
	 * @param item
	 * 		The item in question
	 * @return True if it is already downloaded and false otherwise.
	 */
	public static boolean isDownloaded(DownloadItem item) {

		// ensure that the url is available...
		String url = item.getName();
		// Items without a name never count as downloaded.
		if (url == null) {
			return false;
		}

		// now generate the path for that file and check, if it exists on this device.
		String finalPath = DownloaderController.getFilePath(url);
		File file;
		try {
			// A null path from getFilePath makes the File constructor throw, which is reported as
			// not downloaded.
			file = new File(finalPath);
		} catch (NullPointerException e) {
			return false;
		}
		return file.exists();
	}

	protected void onProgress(String name, int progress) {
		if (listener != null) {
			listener.onProgress(name, progress);
		}
	}

	protected void onError(String name, DownloadErrorCode error) {
		if (listener != null) {
			listener.onError(name, error);
		}
	}

	/**
	 * Completion is reported through the observer's onStarted callback.
	 */
	protected void onFinished(String name) {
		if (listener != null) {
			listener.onStarted(name);
		}
	}

	/**
	 * Forwarded as the observer's onPauseChanged.
	 */
	protected void onStateChanged(String name, boolean paused) {
		if (listener != null) {
			listener.onPauseChanged(name, paused);
		}
	}

	/**
	 * Forwarded as the observer's onStateChanged.
	 */
	protected void onNotify(String name, boolean flag) {
		if (listener != null) {
			listener.onStateChanged(name, flag);
		}
	}

}
