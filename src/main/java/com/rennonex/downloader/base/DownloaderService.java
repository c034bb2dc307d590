/*
 * Runs a one-at-a-time download queue as a bound service between a DownloaderBase and the app's
 * own listener. enqueue and restoreQueue fill pendingQueue, and startNext or enqueue turns its
 * head into a DownloadTask. The downloader's callbacks come back here as ItemDownloadListener
 * events, which are forwarded to the app listener, update system notifications and start the next
 * name. The head stays in pendingQueue while it runs and leaves it only on completion, resume,
 * dequeue or failure. init must run before other methods, since they all use the context, storage
 * or downloader it sets.
 */
package com.rennonex.downloader.base;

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
import java.util.List;

import unnamed.ActivityProvider;
import unnamed.DownloadCallbacks;
import unnamed.DownloadErrorCode;
import unnamed.DownloadItem;
import unnamed.DownloadNotifications.DownloadStatus;
import unnamed.ItemDownloadListener;
import unnamed.DownloadThread;
import unnamed.PreferenceStore;

public class DownloaderService extends Service implements ItemDownloadListener {

	/**
	 * Runs one item with the service's context and downloader, both read at construction, so tasks
	 * must only be created after init.
	 */
	public class DownloadTask extends DownloadThread {

		public DownloadTask(DownloadItem item) {
			super(DownloaderService.this.context, DownloaderService.this.downloader, item);
		}

		@Override
		public void onComplete(DownloaderBase.DownloadResult downloadResult) {
		}
	}

	private static final String CONFIG_DOWNLOAD_LIST = "downloadlist";

	private Context context;
	private ItemDownloadListener listener;
	private DownloaderBase downloader;
	private DownloadCallbacks storage;
	private List<String> initialQueue;
	private ActivityProvider activityProvider;

	private String progressUrl;
	private int progress;

	private static String logTag = "DOWNLOADERSERVICE";

	public class LocalBinder extends Binder {
		public DownloaderService getService() {
			return DownloaderService.this;
		}
	}

	private final LocalBinder binder = new LocalBinder();
	private String currentUrl;

	private DownloadThread currentTask;

	/**
	 * Handler given to the downloader in init. A what of 3001 only drops the current name from the
	 * queue; any other value also reports UNKNOWN to the app listener, with the name captured
	 * before dequeue runs.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DownloadErrorCode error = DownloadErrorCode.NONE;
			// any message other than 3001 reports a failed download
			if (msg.what != 3001) {
				error = DownloadErrorCode.UNKNOWN;
			}
			String url = currentUrl;
			if (url != null) {
				dequeue(url);
			}
			if (listener != null && error != DownloadErrorCode.NONE) {
				listener.onError(url, error);
			}
		}

	};

	/**
	 * Names waiting to download, in order; index 0 is the running or next item. Every access locks
	 * the list because callbacks can arrive on other threads, such as the one setListener starts.
	 */
	private final List<String> pendingQueue = new ArrayList<>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stopping on unbind cancels the running task and empties the queue; returning false tells
		// Android not to call onRebind later.
		cancelAll();
		listener = null;
		return false;
	}

	public void init(Context context, ActivityProvider activityProvider, DownloaderBase downloader, ItemDownloadListener listener, DownloadCallbacks storage, List<String> initialQueue) {
		this.context = context;
		this.activityProvider = activityProvider;
		this.listener = listener;
		this.storage = storage;
		this.initialQueue = initialQueue;
		this.downloader = downloader;
		this.downloader.setHandler(handler);
		// setListener runs onStarted(null) on a helper thread and waits for it, so init already
		// runs startNext(null) and starts the queue head if storage finds it.
		this.downloader.setListener(this);
	}

	private boolean enabled = true;
	private boolean restored = false;

	/**
	 * Reached through DownloaderBase.onFinished when an item completes: the finished name leaves
	 * the queue and the next head starts before the FINISHED notification is shown.
	 */
	@Override
	public void onStarted(String name) {
		startNext(name);
		if (listener != null) {
			listener.onStarted(name);
		}
		showNotification(name, DownloadStatus.FINISHED);
		// Dropping the stored DOWNLOADING notification keeps later updateNotification calls from
		// re-posting it for this name.
		forgetNotification(name);
		// While flushFinished is set, finished names that no listener took are buffered for
		// dispatchPending to replay.
		if (flushFinished && listener == null) {
			synchronized (finishedQueue) {
				finishedQueue.add(name);
			}
		}
		// Reset so dispatchPending does not replay a percentage for an item that has finished.
		progressUrl = null;
		progress = 0;
	}

	@Override
	public void onProgress(String name, int percent) {
		if (listener != null) {
			listener.onProgress(name, percent);
		}
		updateNotification(name, DownloadStatus.DOWNLOADING, percent);
		// Keeps the last partial progress for dispatchPending: 40 stores 40 with the name, while
		// 100 clears both so nothing is replayed.
		progress = percent < 100 ? percent : 0;
		progressUrl = percent < 100 ? name : null;
	}

	@Override
	public void onError(String name, DownloadErrorCode error) {
		// One failure clears the whole queue, not just the failed name, so later items must be
		// enqueued again.
		synchronized (pendingQueue) {
			pendingQueue.clear();
			currentUrl = null;
		}
		if (listener != null) {
			listener.onError(name, error);
		}
		showNotification(name, DownloadStatus.ERROR);
		currentTask = null;
		progressUrl = null;
	}

	@Override
	public void onPauseChanged(String name, boolean paused) {
		// A resume (paused false) removes the name from the queue and starts the new head; a pause
		// only forwards the event and hides the notification.
		if (!paused) {
			startNext(name);
		}
		if (listener != null) {
			listener.onPauseChanged(name, paused);
		}
		hideNotification(name);
		progressUrl = null;
		progress = 0;
	}

	@Override
	public void onStateChanged(String name, boolean enabled) {
		// The flag goes to storage unchanged as its paused value.
		storage.setPaused(name, enabled);
	}

	private void startNext(String finished) {
		String item;
		synchronized (pendingQueue) {
			if (finished != null) {
				pendingQueue.remove(finished);
			}
			// The head is only read, not removed; it leaves the queue when its own completion
			// calls startNext with its name.
			item = (pendingQueue.size() > 0) ? pendingQueue.get(0) : null;
		}
		// Cleared first, so when the queue is empty or storage has no item for the head, the
		// service is idle and enqueue can start a new task.
		currentTask = null;
		DownloadItem game = storage.findDownload(item);
		if (game != null) {
			currentTask = new DownloadTask(game);
			currentUrl = game.getName();
			currentTask.start();
			showNotification(game.getName(), DownloadStatus.DOWNLOADING);
		} else {
			currentUrl = null;
		}
	}

	public void cancelAll() {
		synchronized (pendingQueue) {
			pendingQueue.clear();
		}
		if (currentTask != null) {
			currentTask.cancel();
			currentTask = null;
		}
		currentUrl = null;
		storage.refresh();
		progressUrl = null;
		progress = 0;
	}

	public void enqueue(String url) {
		synchronized (pendingQueue) {
			// Duplicates are ignored, so enqueuing a name already waiting keeps its original
			// position.
			if (!pendingQueue.contains(url)) {
				pendingQueue.add(url);
			}
		}
		// With nothing running, the head starts, which may be an earlier restored name rather than
		// url; otherwise url only gets a PENDING notification.
		if (currentTask == null) {
			DownloadItem item = null;
			synchronized (pendingQueue) {
				if (pendingQueue.size() > 0) {
					String any = pendingQueue.get(0);
					item = storage.findDownload(any);
				}
			}
			if (item != null) {
				currentTask = new DownloadTask(item);
				currentUrl = item.getName();
				currentTask.start();
				showNotification(item.getName(), DownloadStatus.DOWNLOADING);
			}
		} else {
			showNotification(url, DownloadStatus.PENDING);
		}
	}

	public void dequeue(String url) {
		removeDownload(url, true);
	}

	private void removeDownload(String url, boolean fromQueue) {
		if (fromQueue) {
			synchronized (pendingQueue) {
				pendingQueue.remove(url);
			}
		}
		if (url != null) {
			// The running task is cancelled only when url names it; a waiting name is just removed
			// and its notification hidden.
			if (isCurrent(url)) {
				if (currentTask != null) {
					currentTask.cancel();
					currentTask = null;
				}
			}
			hideNotification(url);
		}
	}

	public boolean isQueued(String url) {
		synchronized (pendingQueue) {
			return pendingQueue.contains(url);
		}
	}

	public boolean isCurrent(String url) {
		// url must not be null, since equals is called on it; a null currentUrl simply gives
		// false.
		return url.equals(currentUrl);
	}

	public int startDownload(DownloadItem item) {
		// Before init, both calls return RESULT_UNKNOWN_ERROR instead of failing.
		return (downloader != null) ? downloader.startDownload(context, item) : DownloaderBase.RESULT_UNKNOWN_ERROR;
	}

	public int resumeDownload(DownloadItem item) {
		return (downloader != null) ? downloader.resumeDownload(context, item) : DownloaderBase.RESULT_UNKNOWN_ERROR;
	}

	public boolean isDownloaded(DownloadItem item) {
		return DownloaderBase.isDownloaded(item);
	}

	public void saveQueue() {
		synchronized (finishedQueue) {
			finishedQueue.clear();
		}
		// Completions that no listener takes are buffered until the next dispatchPending.
		flushFinished = true;
		// Each name is written with a ';' before it, e.g. [a, b] becomes ";a;b", so names must not
		// contain ';' or they split apart on restore.
		String queue = "";
		synchronized (pendingQueue) {
			for (String name : pendingQueue) {
				queue += ";" + name;
			}
		}
		PreferenceStore.putString2(CONFIG_DOWNLOAD_LIST, queue);
	}

	private final List<String> finishedQueue = new ArrayList<>();
	private boolean flushFinished = true;
	private boolean restartRequested = false;

	/**
	 * Replays to the current listener the completions buffered while none was attached, then the
	 * last partial progress; the buffer is cleared and buffering turned off even when no listener
	 * takes the entries.
	 */
	public void dispatchPending() {
		if (flushFinished) {
			synchronized (finishedQueue) {
				for (String entry : finishedQueue) {
					if (listener != null) {
						listener.onStarted(entry);
					}
				}
				finishedQueue.clear();
			}
			flushFinished = false;
		}
		if (progressUrl != null && listener != null) {
			listener.onProgress(progressUrl, progress);
			if (progress == 100) {
				progressUrl = null;
				progress = 0;
			}
		}
		if (restartRequested) {
			startNext(null);
			restartRequested = false;
		}
	}

	/**
	 * Runs once per service instance. Empty parts from the leading ';' are skipped, so ";a;b"
	 * appends a and b after any names already queued, without a duplicate check, and then the head
	 * starts.
	 */
	public void restoreQueue() {
		if (restored) {
			return;
		}
		restored = true;
		// retrieve queue from storage
		String queue = PreferenceStore.getString3(CONFIG_DOWNLOAD_LIST, "");
		if (queue.equals("")) {
			return;
		}
		synchronized (pendingQueue) {
			String[] list = queue.split(";");
			for (int i = 0; i < list.length; i++) {
				if (!list[i].equals("")) {
					pendingQueue.add(list[i]);
				}
			}
		}
		startNext(null);
	}

	/**
	 * Notifications kept per name so progress can update them in place; only DOWNLOADING ones are
	 * stored. A name's notification id is its hashCode, so show, update and hide all address the
	 * same entry.
	 */
	private Hashtable<String, Notification> notifications = new Hashtable<>();

	private void forgetNotification(String game) {
		if (game != null && notifications.containsKey(game)) {
			notifications.remove(game);
		}
	}

	private void hideNotification(String game) {
		if (game != null) {
			Log.v(logTag, "Hide notification for: " + game + "(" + game.hashCode() + ")");
			NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(game.hashCode());
		}
	}

	private void updateNotification(String game, DownloadStatus status, Object statusInfo) {
		if (game != null && storage.getStatusListener() != null) {
			// Only a notification that showNotification stored is re-posted; names without one get
			// no progress display.
			if (notifications.containsKey(game)) {
				Notification notification = notifications.get(game);
				storage.getStatusListener().updateNotification(notification, status, statusInfo);
				NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				nm.notify(game.hashCode(), notification);
			}
		}
	}

	private void showNotification(String game, DownloadStatus status) {
		if (game != null && storage.getStatusListener() != null) {
			DownloadItem item = storage.findDownload(game);
			// A fresh notification is built through storage's status listener each time; nothing
			// is shown when that listener or the result is null.
			Notification notification = storage.getStatusListener().createNotification(activityProvider.getActivity(), item, status);
			if (notification != null) {
				Log.v(logTag, "Show notification for: " + game + "(" + game.hashCode() + "):" + status);
				if (status == DownloadStatus.DOWNLOADING) {
					notifications.put(game, notification);
				}
				NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				nm.notify(game.hashCode(), notification);
			}
		}
	}

}
