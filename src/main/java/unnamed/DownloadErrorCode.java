/*
 * Reasons for onError; NONE accompanies paused, cancelled and finished results.
 */
package unnamed;

public enum DownloadErrorCode {
	NONE, UNKNOWN, NETWORK_ERROR, HASH_CHECK_FAILED, STORAGE_CHECK_FAILED,
}
