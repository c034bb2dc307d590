/*
 * Contract for fetching one icon archive of a known length into a target folder, with a silent
 * flag.
 */
package unnamed;

public interface IconDownloader {

    void downloadGameIcons(AbortableEventListener abortableEventListener, IconDownloadListener listener, String url, long targetFileLength, String targetZipFileName,String targetFolder, boolean silent);
}
