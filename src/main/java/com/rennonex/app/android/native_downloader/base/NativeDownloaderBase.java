package com.rennonex.app.android.native_downloader.base;

import android.content.Context;

/**
 * The older downloader base that NativeDownloadThread runs: one blocking download of a URL whose
 * outcome is a result code, reported to NativeDownloaderService's listener.
 */
public abstract class NativeDownloaderBase {

	public static class Result {
		public enum Code {
			NONE,
			NETWORK_ERROR,
			UNKNOWN
		}
	}

	public static class DownloadResult {
		public final Result.Code code;

		public DownloadResult(Result.Code code) {
			this.code = code;
		}
	}

	/**
	 * Passed along with a download; the thread running it is one.
	 */
	public interface DownloadListener {
	}

	public abstract DownloadResult download(Context context, String url, DownloadListener listener);
}
