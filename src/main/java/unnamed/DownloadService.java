/*
 * Item operations offered to callers: init supplies a game list and callback, then each call names
 * an item, which DownloadController matches case-insensitively.
 */
package unnamed;

import java.util.List;

public interface DownloadService {

	void init(List<GameInfo> list, DownloadCallback callback);

	boolean download(String itemName);

	void cancel(String itemName);

	void remove(String itemName);

	boolean isReady();

	boolean isUpToDate(String itemName);

	void refresh2();

	boolean isDownloading(String itemName);

	boolean isPlayable(String itemName);

	boolean needsUpdate(String itemName);

	Integer getTotalSize(String itemName);

	Integer getDownloadedSize(String itemName);

}
