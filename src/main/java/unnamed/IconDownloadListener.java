/*
 * Callbacks for one archive download: byte progress against a total, completion, and failure with
 * status and URL details.
 */
package unnamed;

public interface IconDownloadListener {

    void onProgress(String targetZipFileName, long downloadedSize, long totalSize);
    void onCompleted(String aTargetZipFileName);
    void onFailed(String targetZipFileName, int httpStatus, String url, String extra, String error);
}
