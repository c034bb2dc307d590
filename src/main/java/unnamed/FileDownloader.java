/*
 * Downloads one item's URL into the storage directory with OkHttp, resumes partial files using
 * Range and If-Range headers, unpacks .zip files and returns the outcome as a DownloadResult.
 * startDownloadWithControl runs it: it checks the HEAD size against available storage, then calls
 * download3 and downloadFile in a retry loop. copyStream polls the DownloadControl for cancel and
 * pause after each chunk. Progress, errors, pauses and completion are reported through the
 * DownloaderBase methods onProgress, onError, onStateChanged, onNotify and onFinished. The
 * instance fields contentLength, lastModified, pendingResult and lastProgress pass state between
 * the nested listener and the outer method, and every call on the instance shares them.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.rennonex.downloader.base.DownloaderBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader extends DownloaderBase {

	private static String TAG = "DOWNLOADER";
	private FileAccess sizeProvider;
	/**
	 * Expected size of the complete file, set in downloadFile; it is used for percentages and for
	 * the final length check.
	 */
	private int contentLength;
	/**
	 * Last-Modified value captured on a fresh download and sent back as If-Range when resuming; it
	 * lives only in memory on this instance.
	 */
	private String lastModified;
	/**
	 * Set by the listener's onFinished once the copy reaches end of stream; null afterwards means
	 * the copy stopped early or never ran.
	 */
	private DownloadResult pendingResult;

	// last used percent value
	private int lastProgress;

	/**
	 * A single client shared by every instance, built lazily with SecureSocketFactory applied to
	 * the builder.
	 */
	private static OkHttpClient httpClient;
	
	public FileDownloader(DisplayInfo displayData, FileAccess sizeProvider) {
		super(displayData);
		httpClient = getHttpClient();
		this.sizeProvider = sizeProvider;
	}

	private OkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = SecureSocketFactory.install(new OkHttpClient.Builder()).build();
		}
		return httpClient;
	}

	/**
	 * Copies in 1024-byte chunks; totalWritten starts at the bytes already on disk, so a resume
	 * from 2000 bytes reports 3024 after the first full chunk. Cancel is checked before pause, and
	 * either early return skips onFinished.
	 */
	private static void copyStream(InputStream in, OutputStream out, UrlConnectionHelper.DownloadListener l, int totalWritten) throws IOException {
		int read;
		int buffersize = 1024;
		byte[] buffer = new byte[buffersize];
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			if (l != null) {
				// The count advances only when a listener is present, so without one the final log
				// shows the starting count.
				totalWritten += read;
				l.onProgress(totalWritten);
				if (l.isCancelled()) {
					l.onCancelled();
					Log.v(TAG, "download(): cancel requested: read " + totalWritten + " bytes");
					return;
				}
				if (l.isPaused()) {
					l.onPaused();
					Log.v(TAG, "download(): pause requested: read " + totalWritten + " bytes");
					return;
				}
			}
		}
		if (l != null) {
			l.onFinished();
		}
		Log.v(TAG, "download(): finished: read " + totalWritten + " bytes");
	}

	private void downloadFile(URL url, File targetDir, String fileName, UrlConnectionHelper.DownloadListener l, UrlConnectionHelper.ResumeValidator resumeValidator) throws IOException {
		// make sure the target directory exists
		targetDir.mkdirs();

		File file = new File(targetDir, fileName);
		boolean fileExists = file.exists();
		long fileSize = file.length();
		// A missing or empty file counts as a fresh download and is requested without a Range
		// header.
		boolean isNewDownload = fileSize == 0;

		Request.Builder request = new Request.Builder().url(url).addHeader("Accept-Encoding", "identity");
		if (!isNewDownload) {
			// Asks for the bytes from the current length onward; a 2000-byte partial file sends
			// "bytes=2000-".
			request.addHeader("Range", "bytes=" + fileSize + "-"); // resume download
			// check If-Range header
			if (resumeValidator != null) {
				String lastModified = resumeValidator.getLastModified();
				if (lastModified != null) {
					// With If-Range the server sends 206 only if the resource still matches this
					// value; otherwise it sends the full body with 200.
					request.addHeader("If-Range", lastModified);
				}
			}
		}
		Request req = request.build();

		OkHttpClient client = getHttpClient();
		Response resp = FirebasePerfOkHttpClient.execute(client.newCall(req));
		// Non-2xx responses throw IOException, which download3 turns into false.
		if (!resp.isSuccessful()) {
			resp.close();
			throw new IOException("Unexpected response code " + resp.code());
		}
		
		// Appends only on a 206 response. Any other successful status means the body holds the full file.
		boolean resumeDownload = fileExists && resp.code() == HttpURLConnection.HTTP_PARTIAL;

		// check for existing Last-Modified header for resume validation
		if (resumeValidator != null && isNewDownload) {
			// Captured only on fresh downloads, so a resumed request keeps the value from the
			// first response.
			String lastModified = resp.header("Last-Modified");
			if (lastModified != null) {
				resumeValidator.setLastModified(lastModified);
			}
		}
		contentLength = 0;
		String contentLengthHeader = resp.header("Content-Length");
		if (contentLengthHeader != null) {
			try {
				// On 206 the header gives only the remaining bytes, so the existing length is
				// added: 2000 on disk plus 3000 gives 5000. If the header is missing or
				// unparsable, the value stays 0.
				int initialBytes = resumeDownload ? (int) file.length() : 0;
				contentLength = initialBytes + Integer.parseInt(contentLengthHeader);
			} catch (NumberFormatException ex) {
				Log.v(TAG, "Could not parse content length");
			}
		}
		// delete existing file unless we are resuming a download
		if (fileExists && !resumeDownload) {
			// The server sent the whole file, so the stale partial file is removed before the new
			// body is written from the start.
			file.delete();
		}

		// perform download
		FileOutputStream outStream = null;
		InputStream inStream = null;
		try {
			// Appends only when resuming; otherwise the file is written from the start.
			outStream = new FileOutputStream(file, resumeDownload);
			final ResponseBody body = resp.body();
			InputStream stream = null;
			if (body != null) {
				stream = body.byteStream();			
			}
			if (stream != null) {
				inStream = new BufferedInputStream(stream);
				// After a deletion, file.length() is 0, so the progress count starts fresh.
				copyStream(inStream, outStream, l, (int) file.length());
			}
		} finally {
			if (inStream != null) {
				inStream.close();
			}
			closeQuietly(outStream);
			resp.close();
		}
	}

	/**
	 * A null stream, left when FileOutputStream could not be opened, raises NullPointerException,
	 * which the catch also absorbs.
	 */
	private void closeQuietly(OutputStream stream) {
		try {
			stream.flush();
			stream.close();
		} catch (Exception e) {
			Log.e(TAG, "Closing file failed: " + e.getCause());
			Log.e(TAG, "This error won't be forwarded. -close Quietly ");
			e.printStackTrace();
		}
	}

	/**
	 * Returns true whenever downloadFile returns normally, including after a pause or cancel; only
	 * an IOException gives false.
	 */
	public boolean download3(URL url, File targetDir, String targetName, UrlConnectionHelper.DownloadListener l, UrlConnectionHelper.ResumeValidator resValidator) {
		try {
			downloadFile(url, targetDir, targetName, l, resValidator);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG, "Error closing streams");
		}
		return false;
	}

	@Override
	public DownloadResult startDownloadWithControl(Context context, final DownloadItem item, final DownloadControl control) {
		final String itemName = item.getName();
		// With no connection the method fails at once with NETWORK_ERROR.
		NetworkUtils.ConnectionType connectionType = NetworkUtils.getConnectionType(context);
		if (!NetworkUtils.ConnectionType.NONE.equals(connectionType)) {

			final String fileName = item.getFileName();

			URL url;
			try {
				url = new URL(item.getUrl());
			} catch (MalformedURLException e) {
				onError(itemName, DownloadErrorCode.UNKNOWN);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.UNKNOWN);
			}

			// A failed HEAD request gives -1, which passes the storage check and then fails the
			// size check as UNKNOWN.
			int totalSize = getContentLength(url);
			if (totalSize > StorageManager.getAvailableBytes()) { // check available storage
				onError(itemName, DownloadErrorCode.STORAGE_CHECK_FAILED);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.STORAGE_CHECK_FAILED);
			}
			if (totalSize <= 0) {
				onError(itemName, DownloadErrorCode.UNKNOWN);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.UNKNOWN);
			}

			// The local file name is item.getFileName(), the same name that unpacking uses.
			String name = fileName;

			// A null storage directory passes this check; a directory that does not exist fails
			// with NETWORK_ERROR.
			final File outfile = StorageManager.getStorageDir();
			if (outfile != null && !outfile.exists()) {
				onError(itemName, DownloadErrorCode.NETWORK_ERROR);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.NETWORK_ERROR);
			}

			// Resets the shared fields so results from a previous download do not leak into this
			// one.
			pendingResult = null;
			lastProgress = 0;
			contentLength = 0;
			int numTries = 0;
			boolean success = true;
			boolean workToDone = false;
			// On failure, a download that began on mobile data and now sees Wi-Fi is retried once;
			// a second such failure gives NETWORK_ERROR. Otherwise no connection gives
			// NETWORK_ERROR and zero usable space gives STORAGE_CHECK_FAILED. Any other failure
			// leaves the loop with success false.
			while (success && !workToDone) {
				success = download3(url, outfile, name, new UrlConnectionHelper.DownloadListener() {
					@Override
					public void onProgress(int totalWritten) {
						// Integer percent, truncated: 2500 of 5000 bytes gives 50; with an unknown
						// length it reports 0.
						FileDownloader.this.onProgress(itemName, (contentLength > 0 ? (int) ((float) totalWritten / contentLength * 100) : 0));
						Thread.yield();
					}

					@Override
					public boolean isCancelled() {
						return control != null && control.isCancelled();
					}

					@Override
					public boolean isPaused() {
						return control != null && control.isPaused();
					}

					@Override
					public void onPaused() {
						reportPauseOrCancel(true, itemName);
					}

					@Override
					public void onCancelled() {
						reportPauseOrCancel(false, itemName);
					}

					@Override
					public void onFinished() {
						pendingResult = unpackFile(itemName, outfile, fileName);
					}
				}, new UrlConnectionHelper.ResumeValidator() {
					@Override
					public void setLastModified(String value) {
						lastModified = value;
					}

					@Override
					public String getLastModified() {
						return lastModified;
					}
				});
				if (success) {
					workToDone = true;
				} else {
					// connectionType is the type captured before the loop, so this compares the
					// starting network with the current one.
					if (NetworkUtils.ConnectionType.MOBILE.equals(connectionType)) { // check if we could switch to wifi now
						boolean wifiAvail = NetworkUtils.ConnectionType.WIFI.equals(NetworkUtils.getConnectionType(context));
						if (wifiAvail) {
							numTries += 1;
							if (numTries < 2) {
								Log.v(TAG, "** trying to switch from 3g download to wifi **");
								success = true;
								// Setting success back to true keeps the loop condition true for
								// the retry.
								continue;
							}
							// no more download tries: everything failed
							onError(itemName, DownloadErrorCode.NETWORK_ERROR);
							return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.NETWORK_ERROR);
						}
					}
					// no wifi - check for network connection and internal storage
					if (NetworkUtils.getConnectionType(context).equals(NetworkUtils.ConnectionType.NONE)) {
						onError(itemName, DownloadErrorCode.NETWORK_ERROR);
						return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.NETWORK_ERROR);
					} else if (outfile != null && outfile.getUsableSpace() == 0) {
						onError(itemName, DownloadErrorCode.STORAGE_CHECK_FAILED);
						return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.STORAGE_CHECK_FAILED);
					}
				}
			}

			if (!workToDone) {
				onError(itemName, DownloadErrorCode.UNKNOWN);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.UNKNOWN);
			}

			boolean checkSuccessful = false;
			// Catches a file that is complete although onFinished never ran, for example when a
			// pause is requested while the last chunk is written.
			if (outfile != null && outfile.exists() && new File(outfile, name).length() == contentLength) {
				checkSuccessful = true;
			}

			if (checkSuccessful && pendingResult == null) {
				pendingResult = unpackFile(itemName, outfile, fileName);
			}

			if (pendingResult != null) {
				if (DownloadResult.DownloadState.FINISHED.equals(pendingResult.state)) {
					// FileUnpacker already deletes the zip after a successful unpack; deleteZip
					// checks that the file still exists first.
					deleteZip(new File(outfile, name));
				}
				return pendingResult;
			} else if (control != null && (control.isCancelled() || control.isPaused())) {
				// When both are set, paused takes priority over cancelled.
				return new DownloadResult(control.isPaused() ? DownloadResult.DownloadState.PAUSED : DownloadResult.DownloadState.CANCELLED, DownloadErrorCode.NONE);
			} else {
				onError(itemName, DownloadErrorCode.UNKNOWN);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.UNKNOWN);
			}

		} else {
			onError(itemName, DownloadErrorCode.NETWORK_ERROR);
			return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.NETWORK_ERROR);
		}

	}

	/**
	 * Returns -1 when the request throws or the header is missing or unparsable; the status code
	 * is not examined.
	 */
	private int getContentLength(URL url) {
		Request.Builder request = new Request.Builder().url(url).method("HEAD", (RequestBody) null).addHeader("Accept-Encoding", "identity");
		Request req = request.build();
		int length = -1;
		try {
			OkHttpClient client = getHttpClient();
			Response resp = FirebasePerfOkHttpClient.execute(client.newCall(req));
			String contentLengthHeader = resp.header("Content-Length");
			if (contentLengthHeader != null) {
				try {
					length = Integer.parseInt(contentLengthHeader);
				} catch (NumberFormatException ex) {
					Log.v(TAG, "Could not parse content length");
				}
			}
		} catch (IOException e) {
			Log.v(TAG, "Could not find " + url);
		}
		return length;
	}

	/**
	 * Files not ending in .zip skip unpacking and are reported finished directly. Zips are
	 * extracted into a directory named after the item, next to the zip, bracketed by onNotify true
	 * and false.
	 */
	private DownloadResult unpackFile(String itemName, File outfile, String fileName) {
		boolean isZIP = outfile != null && fileName.endsWith(".zip");
		if (isZIP) {
			onNotify(itemName, true);
			String path = outfile + "/" + fileName;
			FileUnpacker.UnpackResult result = FileUnpacker.unpack(new File(path), true, itemName);
			if (result.equals(FileUnpacker.UnpackResult.FAILED)) {
				onNotify(itemName, false);
				onError(itemName, DownloadErrorCode.UNKNOWN);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.UNKNOWN);
			} else if (result.equals(FileUnpacker.UnpackResult.INSUFFICIENT_STORAGE)) {
				onNotify(itemName, false);
				onError(itemName, DownloadErrorCode.STORAGE_CHECK_FAILED);
				return new DownloadResult(DownloadResult.DownloadState.ERROR, DownloadErrorCode.STORAGE_CHECK_FAILED);
			}			
		}
		if (isZIP) {
			onNotify(itemName, false);
		}
		onFinished(itemName);
		return new DownloadResult(DownloadResult.DownloadState.FINISHED, DownloadErrorCode.NONE);
	}

	private void reportPauseOrCancel(boolean pause, String itemName) {
		Log.v(TAG, "Download of " + itemName + " " + (pause ? "paused" : "cancelled"));
		onStateChanged(itemName, pause);
	}

	private void deleteZip(File outfile) {
		boolean isZIP = outfile != null && outfile.getName().endsWith(".zip");
		if (isZIP && outfile.exists()) {
			outfile.delete();
		}
	}

	@Override
	public int startDownload(Context context, DownloadItem entry) {
		// Returns the size reported by FileAccess for the item name, cast to int.
		return (int) sizeProvider.getTotalSize(entry.getName());
	}

	@Override
	public int resumeDownload(Context context, DownloadItem entry) {
		try {
			return getContentLength(new URL(entry.getUrl()));
		} catch (MalformedURLException e) {
			return -1;
		}
	}

	@Override
	public void onProgress(String itemName, int progress) {
		// Forwards only changed percentages; since lastProgress is reset to 0 per download, an
		// initial 0 is not forwarded.
		if (progress == lastProgress) {
			return;
		}
		lastProgress = progress;
		super.onProgress(itemName, progress);
	}

}
