/*
 * Extracts a zip into a directory named outdir beside it, using ZipExtractor. It deletes the zip
 * after a successful extraction when asked, and maps the outcome to an UnpackResult.
 */
package unnamed;

import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUnpacker {

	private static String TAG = "DOWNLOADER";

	public static UnpackResult unpack(File zipFile, boolean deleteZIP, String outdir) {
		UnpackResult retval = UnpackResult.FAILED;

		// A null or missing zip returns FAILED without trying to extract.
		if (zipFile != null && zipFile.exists()) {
			try {
				Log.v(TAG, "Start unzipping of " + zipFile.getName());
				String path = zipFile.getParent() + "/" + outdir;
				boolean unpacked = ZipExtractor.extract(zipFile.getAbsolutePath(), path);
				retval = unpacked ? UnpackResult.DONE : UnpackResult.FAILED;
				if (retval.equals(UnpackResult.DONE)) {
					if (deleteZIP) {
						zipFile.delete();
					}
				}
				
				Log.v(TAG, zipFile.getName() + " successfully unpacked!");
			} catch (IOException e) {
				// On API 21 and later, an ENOSPC ErrnoException cause maps to
				// INSUFFICIENT_STORAGE; any other IOException stays FAILED.
				// IllegalArgumentException from ZipExtractor is not caught here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Throwable cause = e.getCause();
					if (cause instanceof ErrnoException) {
						ErrnoException errno = (ErrnoException) cause;
						if (errno.errno == OsConstants.ENOSPC) {
							retval = UnpackResult.INSUFFICIENT_STORAGE;
						}
					}
				}
				Log.e(TAG, "ERROR unpacking: " + e.toString());
			}
		}

		return retval;
	}

	public static enum UnpackResult {
		DONE, FAILED, INSUFFICIENT_STORAGE
	}

}
