package unnamed;

/**
 * An item to be downloaded from a specific URL.
 */
public interface DownloadItem {

	/**
	 * Get the name of this item
	 * @return String the item name 
	 */
	String getName();

	/**
	 * Indicates, that this item has to be updated.
	 * @param required true if this item requires an update.
	 */
	void setNeedsUpdate(boolean required);

	/**
	 * Get the display name of this item
	 * @return String the item's display name 
	 */
	String getDisplayName();

	/**
	 * Indicates whether this item requires an update.
	 * @return true if an update is required
	 */
	boolean isRequired();

	/**
	 * URL to the content file.
	 * @return a string containg the URL where to fetch this item.
	 */
	String getUrl();

	/**
	 * Name of the file that is unpacked after download. 
	 */
	String getFileName();

}
