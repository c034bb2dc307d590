package unnamed;

/**
 * Handles download events from the DownloadController.
 */
public interface DownloadCallback {

	/**
	 * Called when a download has started.
	 * 
	 * @param itemName the item name
	 */
	void onStarted(String itemName);

	/**
	 * Called when the pause state of a download changes.
	 *
	 * @param itemName the item name
	 * @param userInitiated the flag reported with the change
	 */
	void onPauseChanged(String itemName, boolean userInitiated);

	/**
	 * Called when a download error occurred as specified by the DownloadErrorCode.
	 * 
	 * @param itemName the item name
	 * @param reason the error reason
	 */
	void onError(String itemName, DownloadErrorCode reason);

	/**
	 * Called when download progress was made.
	 * 
	 * @param itemName the item name
	 * @param downloadProgress the current download progress in percent (0...100)
	 */
	void onProgress(String itemName, int downloadProgress);

	/**
	 * Called when a download has completed.
	 * 
	 * @param itemName the item name
	 */
	void onCompleted(String itemName);

}
