/*
 * Receives download progress, errors, pause changes and refresh requests, and finds or removes
 * download items by title.
 */
package unnamed;

public interface DownloadCallbacks {
    void onProgress(String _urlStr, int _progress, boolean _final);
    void onError(String _urlStr, DownloadErrorCode _error, final Object data);
    void setPaused(final String urlStr, boolean _paused);
    void refresh();
    DownloadNotifications.NotificationFactory getStatusListener();
    DownloadItem findDownload(String _title);
    void removeDownload(String _title);
}
