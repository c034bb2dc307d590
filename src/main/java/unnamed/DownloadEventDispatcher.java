/*
 * Connects one DownloadService to any number of DownloadCallback listeners. loadGames registers
 * the dispatcher as the service's callback, so every download event passes through here before
 * being fanned out to the listeners. For errors, starts and completions, it also reports the key
 * "game_download" to the DownloadObserver after the listeners have run. The handler is refreshed
 * only when it also implements RefreshListener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DownloadEventDispatcher implements DownloadCallback {
	private DownloadService handler;
	private List<DownloadCallback> listeners = new ArrayList<DownloadCallback>();
	private DownloadObserver tracker;

	public DownloadEventDispatcher(DownloadService handler, DownloadObserver aabService) {
		this.handler = handler;
		this.tracker = aabService;
	}

	public void refreshHandler() {
		if (this.handler instanceof RefreshListener)
			((RefreshListener) this.handler).onRefresh();
	}

	public void loadGames(List<GameInfo> games) {
		// A handler that is already ready gets onRefresh before init runs again with the new list.
		if (this.handler.isReady() && this.handler instanceof RefreshListener)
			((RefreshListener) this.handler).onRefresh();

		// Passing this registers the dispatcher as the handler's callback. Listeners receive only
		// the events that arrive through this registration.
		this.handler.init(games, this);
	}

	public DownloadService getHandler() {
		return this.handler;
	}

	/**
	 * Duplicates are ignored. Events go to a copy of the list, so a listener may remove itself
	 * inside a callback (the startup's downloader step does).
	 */
	public void addListener(DownloadCallback l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeListener(DownloadCallback l) {
		listeners.remove(l);
	}

	@Override
	public void onError(String gameId, DownloadErrorCode errorCode) {
		// The listeners are called before the tracker.
		for (DownloadCallback l : new ArrayList<DownloadCallback>(listeners))
			l.onError(gameId, errorCode);
		
		tracker.onDownloadStarted("game_download");
	}

	@Override
	public void onProgress(String gameId, int progress) {
		for (DownloadCallback l : new ArrayList<DownloadCallback>(listeners))
			l.onProgress(gameId, progress);
	}

	@Override
	public void onStarted(String gameId) {
		for (DownloadCallback l : new ArrayList<DownloadCallback>(listeners))
			l.onStarted(gameId);
		
		tracker.onDownloadComplete("game_download");
	}

	@Override
	public void onCompleted(String gameId) {
		for (DownloadCallback l : new ArrayList<DownloadCallback>(listeners))
			l.onCompleted(gameId);
		
		tracker.onDownloadStarted("game_download");
	}

	@Override
	public void onPauseChanged(String gameId, boolean isPaused) {
		for (DownloadCallback l : new ArrayList<DownloadCallback>(listeners))
			l.onPauseChanged(gameId, isPaused);
	}

	public boolean isReady() {
		// Delegates to the handler. The constructor does not check the handler, so it must be set
		// when this is called.
		return this.handler.isReady();
	}
}
