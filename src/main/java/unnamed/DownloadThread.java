package unnamed;

import android.content.Context;

import com.rennonex.downloader.base.DownloaderBase;

/**
 * Runs one item's download on its own thread and serves as the control the downloader polls for
 * cancel and pause.
 */
public abstract class DownloadThread extends Thread implements DownloaderBase.DownloadControl {
	private Context context;
	private DownloaderBase downloader;
	private DownloadItem item;
	
	private Boolean cancelled = false;
	private Boolean paused = false;

	/**
	 * Creates a DownloadThread which downloads this item. 
	 * @param context the context passed to the downloader
	 * @param downloader the downloader performing the download
	 * @param item the item currently being downloaded
	 */
	public DownloadThread(Context context, DownloaderBase downloader, DownloadItem item) {
		super();
		this.context = context;
		this.downloader = downloader;
		this.item = item;
	}
	
	@Override
	public void run() {
		super.run();
		// Blocks until the download ends, then passes the result to onComplete on this same
		// thread.
		DownloaderBase.DownloadResult result = downloader.startDownloadWithControl(context, item, this);
		onComplete(result);
	}
	
	public void cancel() {
		synchronized (cancelled) {
			cancelled = true;
		}
	}
	
	@Override
	public boolean isCancelled() {
		synchronized(cancelled) {
			return cancelled;
		}
	}

	@Override
	public boolean isPaused() {
		synchronized(paused) {
			return paused;
		}
	}

	/**
	 * Runs on the download thread, not on the thread that started it.
	 */
	public abstract void onComplete(DownloaderBase.DownloadResult state);

}
