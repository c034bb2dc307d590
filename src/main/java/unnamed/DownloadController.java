/*
 * Keeps a table of ItemEntry wrappers built from a GameInfo list, keyed by lowercased name, and
 * forwards per-item requests to a DownloaderController that it creates with itself as the
 * DownloadCallbacks target. Events coming back through onError, onProgress, removeDownload and
 * setPaused are relayed to the DownloadCallback stored by init, and are dropped while none is set.
 * init must run before lookups succeed. onRefresh, registered with the RefreshController when one
 * is given, clears the callback and the ready flag. Each ItemEntry holds a DownloadState taken
 * from its directory on disk and its required flag, and refresh recomputes the state of every
 * entry.
 */
package unnamed;

import android.content.Context;

import com.rennonex.downloader.base.DownloaderBase;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

/**
 * Bridges GameInfo lists to DownloaderController. Items are stored under the lowercased game name,
 * and findDownload and notifyState look up the given name lowercased.
 */
public class DownloadController implements RefreshListener, DownloadService, DownloadCallbacks {

	private final DownloaderController downloader;
	/**
	 * Hashtable rejects null keys, and loadItems lowercases each name, so a GameInfo with a null
	 * name throws NullPointerException.
	 */
	private final Hashtable<String, DownloadItem> items = new Hashtable<String, DownloadItem>();

	private RefreshController registry;
	/**
	 * Holds the result of downloader.init from the last init call; onRefresh resets it to false.
	 */
	private boolean ready = false;
	/**
	 * Null before init and after onRefresh; every relay method checks it first.
	 */
	private DownloadCallback callback;

	enum DownloadState {
		READY_TO_PLAY, NEED_DOWNLOAD, NEED_UPDATE, DOWNLOADING,
	}

	/**
	 * The DownloaderController receives this instance before the constructor finishes; with no
	 * registry, onRefresh is never registered.
	 */
	public DownloadController(Context context, ActivityProvider activityProvider, RefreshController registry, FileAccess fileAccess) {
		downloader = new DownloaderController(context, activityProvider, this, fileAccess);
		this.registry = registry;
		if (this.registry != null) {
			this.registry.addRefreshListener(this);
		}
	}

	public void startSync() {
		downloader.stopAll();
	}

	public void stopSync() {
		downloader.pauseAll();
	}

	public void restartSync() {
		downloader.resumeAll();
	}

	/**
	 * (Re)build the download contents from a list of GameInfo objects
	 * 
	 * @param games
	 * @return true if a list of games was given
	 */
	private boolean loadItems(List<GameInfo> games) {
		// A null list adds nothing; init has already cleared the table, so the downloader is
		// initialised with an empty table.
		if (games == null) {
			return false;
		}

		for (GameInfo game : games) {
			String displayName = game.getName();
			ItemEntry item = new ItemEntry(game);
			// Names differing only in case share a key, so the later one replaces the earlier:
			// "Chess" then "chess" leaves only the second entry.
			items.put(displayName.toLowerCase(), item);
		}

		return true;
	}

	private void notifyState(String gameName, DownloadState newState) {
		// The cast holds because loadItems is the only writer to the table; unlike findDownload, a
		// null gameName throws here.
		ItemEntry item = (ItemEntry) items.get(gameName.toLowerCase());
		if (item != null) {
			item.setState(newState);
		}
	}

	private void notifyError(String itemName, DownloadErrorCode reason) {
		if (callback != null) {
			callback.onError(itemName, reason);
		}
	}

	/**
	 * Sets up the downloader and prepares it to handle a file download
	 * 
	 * @param itemName the item name
	 * @return true when the item is ready to handle a download
	 */
	private boolean prepareItem(String itemName) {
		try {
			// Only whether this throws matters; the returned value is discarded and a
			// DownloadError makes prepareItem return false.
			downloader.getNetworkType(itemName);
			return true;
		} catch (DownloaderBase.DownloadError e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean checkItemsLoaded(String gameName) {
		// An empty table reports UNKNOWN to the callback, if one is set, and fails the caller.
		if (items.isEmpty()) {
			notifyError(gameName, DownloadErrorCode.UNKNOWN);
			return false;
		}
		return true;
	}

	@Override
	public void init(List<GameInfo> games, DownloadCallback callback) {
		// Clearing first keeps entries from an earlier list out; the callback is stored only after
		// downloader.init, so events raised during init do not reach the new callback.
		items.clear();
		loadItems(games);
		this.ready = downloader.init(items);
		this.callback = callback;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public boolean download(final String itemName) {
		// Both checks run unconditionally, so prepareItem is still called when the table is empty.
		boolean loaded = checkItemsLoaded(itemName);
		boolean prepared = prepareItem(itemName);

		if (loaded && prepared) {
			// The DOWNLOADING state is set only when the downloader runs the Runnable, not when
			// this method returns true.
			this.downloader.pauseWithCallback(itemName, new Runnable() {
				@Override
				public void run() {
					notifyState(itemName, DownloadState.DOWNLOADING);
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void cancel(final String itemName) {
		// Inside the Runnable the state goes to NEED_DOWNLOAD first, then the entry is passed to
		// deleteDownload if the name is still in the table.
		this.downloader.resumeWithCallback(itemName, new Runnable() {
			@Override
			public void run() {
				notifyState(itemName, DownloadState.NEED_DOWNLOAD);
				DownloadItem item = findDownload(itemName);
				if (item != null) {
					DownloadController.this.downloader.deleteDownload(item);
				}
			}
		});
	}

	@Override
	public void refresh2() {
		downloader.flushAll();
	}

	@Override
	public void remove(String itemName) {
		cancel(itemName);
	}

	@Override
	public boolean isUpToDate(String itemName) {
		return downloader.isRunning(itemName);
	}

	@Override
	public boolean isDownloading(String itemName) {
		return downloader.isComplete(itemName);
	}

	@Override
	public boolean isPlayable(String itemName) {
		// An unknown name gives false; a known one must pass canDownload and not be required.
		DownloadItem item = findDownload(itemName);
		if (item != null) {
			return downloader.canDownload(item) && !item.isRequired();
		}
		return false;
	}

	@Override
	public boolean needsUpdate(String itemName) {
		DownloadItem item = findDownload(itemName);
		if (item != null) {
			return downloader.isCached(item) && item.isRequired();
		}
		return false;
	}

	@Override
	public Integer getTotalSize(String itemName) {
		// The && short-circuits, so prepareItem is skipped for an empty table; null is returned
		// for an empty table, a failed preparation, an unknown name or a DownloadError.
		if (checkItemsLoaded(itemName) && prepareItem(itemName)) {
			try {
				DownloadItem item = findDownload(itemName);
				if (item != null) {
					return downloader.startDownload(item);
				}
			} catch (DownloaderBase.DownloadError e) {
				// ignore
			}
		}
		return null;
	}

	@Override
	public Integer getDownloadedSize(String itemName) {
		if (checkItemsLoaded(itemName) && prepareItem(itemName)) {
			try {
				DownloadItem item = findDownload(itemName);
				if (item != null) {
					return downloader.queueDownload(item);
				}
			} catch (DownloaderBase.DownloadError e) {
				// ignore
			}
		}
		return null;
	}

	@Override
	public DownloadItem findDownload(String gameName) {
		// items is final and always initialised, so only a null gameName returns null here.
		if (items != null && gameName != null) {
			return items.get(gameName.toLowerCase());
		}
		return null;
	}

	@Override
	public void refresh() {
		// Per entry, playable gives READY_TO_PLAY, otherwise isCached gives NEED_UPDATE, otherwise
		// NEED_DOWNLOAD; for example a required, cached item fails isPlayable and becomes
		// NEED_UPDATE. Unlike the ItemEntry constructor, this does not consult isOnDisk.
		for (DownloadItem item : items.values()) {
			String name = item.getName();
			boolean readyToPlay = isPlayable(name);
			boolean needUpdate = false;
			if (!readyToPlay) {
				needUpdate = downloader.isCached(item);
			}
			if (item instanceof ItemEntry) {
				if (readyToPlay) {
					((ItemEntry) item).setState(DownloadState.READY_TO_PLAY);
				} else {
					if (needUpdate) {
						((ItemEntry) item).setState(DownloadState.NEED_UPDATE);
					} else {
						((ItemEntry) item).setState(DownloadState.NEED_DOWNLOAD);
					}
				}
			}
		}
	}

	@Override
	public void onError(String itemName, DownloadErrorCode reason, Object userReference) {
		notifyError(itemName, reason);
	}

	@Override
	public void onProgress(String itemName, int downloadProgress, boolean isSizeValue) {
		if (callback != null) {
			// A size report is relayed as onStarted and its value is dropped; only percentage
			// reports reach onProgress.
			if (isSizeValue) {
				callback.onStarted(itemName);
			} else {
				callback.onProgress(itemName, downloadProgress);
			}
		}
	}

	@Override
	public void removeDownload(String itemName) {
		if (callback != null) {
			callback.onCompleted(itemName);
		}
	}

	@Override
	public void setPaused(String itemName, boolean pausedByUser) {
		if (callback != null) {
			callback.onPauseChanged(itemName, pausedByUser);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the callback first means events raised while flushAll and cancelAll run are not
		// relayed; the item table is kept.
		callback = null;
		ready = false;
		refresh2();
		downloader.cancelAll();
	}

	class ItemEntry implements DownloadItem {

		private GameInfo source;
		private DownloadState state;

		/**
		 * Not on disk gives NEED_DOWNLOAD; on disk and featured gives NEED_UPDATE; on disk
		 * otherwise gives READY_TO_PLAY.
		 */
		public ItemEntry(GameInfo source) {
			this.source = source;
			this.state = DownloadState.NEED_DOWNLOAD;
			if (isOnDisk()) {
				if (isRequired()) {
					this.state = DownloadState.NEED_UPDATE;
				} else {
					this.state = DownloadState.READY_TO_PLAY;
				}
			}
		}

		@Override
		public String getName() {
			return source.getName();
		}

		@Override
		public String getDisplayName() {
			return source.getIcon();
		}

		public void setState(DownloadState newState) {
			state = newState;
		}

		public boolean isOnDisk() {
			// True only when the path is an existing directory; a regular file at that path counts
			// as not on disk.
			String filePath = DownloaderController.getFilePath(getName());
			File theDir = new File(filePath);
			if (!theDir.isDirectory()) {
				return false;
			}
			return theDir.exists();
		}

		@Override
		public boolean isRequired() {
			// The required flag is the GameInfo featured flag, so setNeedsUpdate writes through to
			// the shared GameInfo.
			return source.isFeatured();
		}

		@Override
		public void setNeedsUpdate(boolean required) {
			source.setFeatured(required);
			if (required) {
				this.state = DownloadState.NEED_UPDATE;
			} else {
				// Clearing the flag recomputes the state from disk, as the constructor does.
				this.state = isOnDisk() ? DownloadState.READY_TO_PLAY : DownloadState.NEED_DOWNLOAD;
			}
		}

		@Override
		public String getUrl() {
			return source.getUrl();
		}

		@Override
		public String getFileName() {
			// FileDownloader uses this as the local file name and checks it for a .zip ending.
			return source.getSlug();
		}
	}

	/**
	 * Always returns null.
	 */
	@Override
	public DownloadNotifications.NotificationFactory getStatusListener() {
		// not supported
		return null;
	}
}
