/*
 * Callback receiving a package name together with the downloader's result code.
 */
package unnamed;

import com.rennonex.app.android.native_downloader.base.NativeDownloaderBase;

public interface DownloadResultListener {
    void onDownloadResult(String packageName,
                          NativeDownloaderBase.Result.Code result);
}
