/*
 * Worker thread that, once started, runs one blocking download of the provider's URL through the
 * given downloader. It passes itself as the download listener and hands the result to the
 * subclass's onComplete. That callback runs on this worker thread, not on the caller's. The
 * listener methods required by NativeDownloaderBase.DownloadListener are left to subclasses.
 */
package unnamed;

import android.content.Context;

import com.rennonex.app.android.native_downloader.base.NativeDownloaderBase;

public abstract class NativeDownloadThread extends Thread implements
        NativeDownloaderBase.DownloadListener {

    private Boolean cancelled = false;
    private Context context;
    private NativeDownloaderBase downloader;
    private UrlProvider urlProvider;

    protected NativeDownloadThread(Context context, NativeDownloaderBase downloader, UrlProvider urlProvider) {
        this.context = context;
        this.downloader = downloader;
        this.urlProvider = urlProvider;
    }

    public abstract void onComplete(final NativeDownloaderBase.DownloadResult result);

    @Override
    public void run() {
        super.run();
        // The URL is read from the provider only when run starts, not at construction.
        this.onComplete(this.downloader.download(this.context,
                this.urlProvider.getUrl(), this));
    }

    public void cancel() {
        synchronized (this.cancelled) {
            this.cancelled = true;
        }
    }
}
