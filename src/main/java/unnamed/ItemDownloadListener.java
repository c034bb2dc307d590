package unnamed;

/**
 * Listener for per-item download events, keyed by item name. Errors arrive as DownloadErrorCode
 * values.
 */
public interface ItemDownloadListener {

	/**
	 * Called when a download has started.
	 * @param name the item name
	 */
	void onStarted(String name);

	/**
	 * Called when the state of a download changes.
	 * @param name the item name
	 * @param completed the flag reported with the change
	 */
	void onStateChanged(String name, boolean completed);

	/**
	 * Called when download progress is made.
	 * @param name the item name
	 * @param progress the download progress that was made
	 */
	void onProgress(String name, int progress);

	/**
	 * Called when a download error occurred as specified by the DownloadErrorCode.
	 * @param name the item name
	 * @param errorCode the error reason
	 */
	void onError(String name, DownloadErrorCode errorCode);

	/**
	 * Called when the pause state of a download changes.
	 * @param name the item name
	 * @param pausedbyUser the flag reported with the change
	 */
	void onPauseChanged(String name, boolean pausedbyUser);

}
