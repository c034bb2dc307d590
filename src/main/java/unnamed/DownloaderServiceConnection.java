/*
 * Binds to the local DownloaderService as soon as it is constructed and, once the binder arrives,
 * hands the service the downloader, listeners and game ids it was given. Until then service is
 * null, and each call returns false or -2, falls back to a static cache check, or does nothing.
 * Most methods copy service into a local before testing it, so the null check and the call use the
 * same reference.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rennonex.downloader.base.DownloaderBase;
import com.rennonex.downloader.base.DownloaderService;

import java.util.List;

public class DownloaderServiceConnection implements ServiceConnection {

    private DownloaderService service;

    /**
     * bound tracks whether onServiceConnected has run; bindRequested tracks whether bindService
     * was called and an unbind is still owed.
     */
    private boolean bound;
    private boolean bindRequested;
    private Context context;
    private final ActivityProvider listener;
    private final DownloaderBase downloader;

    private final List<String> gameIds;
    private final ItemDownloadListener callback;
    private final DownloadCallbacks downloadCallbacks;

    public DownloaderServiceConnection(Context context, ActivityProvider listener, DownloaderBase downloader, DownloadCallbacks downloadCallbacks, ItemDownloadListener _callback, List<String> gameIds) {
        this.context = context;
        this.listener = listener;
        this.downloader = downloader;
        this.callback = _callback;
        this.downloadCallbacks = downloadCallbacks;
        this.gameIds = gameIds;
        // BIND_AUTO_CREATE starts the service if it is not running, so no separate start call is
        // needed.
        context.bindService(new Intent(context, DownloaderService.class), this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        bindRequested = true;

    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // A second callback while bound is ignored, so init does not run twice on the same
        // service. After onServiceDisconnected clears bound, a reconnect runs init again.
        if (bound) {
            return;
        }
        // Bound to DownloaderService: obtain the service instance from the binder
        DownloaderService.LocalBinder binder = (DownloaderService.LocalBinder) service;
        // The cast requires the service to run in this process and return its LocalBinder.
        this.service = binder.getService();
        bound = true;
        DownloaderService ds = this.service;
        ds.init(context, listener, downloader, callback, downloadCallbacks, this.gameIds);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        bound = false;
    }

    public void unbind() {
        // Guarded by bindRequested, so repeated calls unbind only once; Android throws if
        // unbindService is called for a connection that is not registered.
        if (bindRequested) {
            context.unbindService(this);
            bindRequested = false;
            bound = false;
            service = null;
        }
    }


    /**
     * Pause maps to the service's enqueue and resume to dequeue; both do nothing before the
     * service attaches.
     */
    public void pauseDownload(String urLstr) {
        DownloaderService ds = service;
        if (ds != null)
            ds.enqueue(urLstr);
    }

    public void resumeDownload(String urlStr) {
        DownloaderService ds = service;
        if (ds != null)
            ds.dequeue(urlStr);
    }

    public boolean isDownloading(String urlStr) {
        DownloaderService ds = service;
        if (ds != null) return ds.isQueued(urlStr);
        return false;
    }

    public boolean isComplete(String urlStr) {
        DownloaderService ds = service;
        if (ds != null) return ds.isCurrent(urlStr);
        return false;
    }

    /**
     * Gives -2 before the service attaches, which the controller reports as UNKNOWN.
     */
    public int startDownload(DownloadItem _urlStr) {
        DownloaderService ds = service;
        return ds != null ? ds.startDownload(_urlStr) : -2;
    }

    /**
     * Queuing goes through the service's resumeDownload.
     */
    public int queueDownload(DownloadItem _urlStr) {
        DownloaderService ds = service;
        return ds != null ? ds.resumeDownload(_urlStr) : -2;
    }

    public boolean isCached(DownloadItem _urlStr) {
        DownloaderService ds = service;
        return ds != null ? ds.isDownloaded(_urlStr) : DownloaderBase.isDownloaded(_urlStr);
    }

    /**
     * pauseAll saves the queue, resumeAll dispatches pending items, cancelAll restores the queue
     * and stopAll cancels everything, each only once the service is attached.
     */
    public void pauseAll() {
        if(service!=null)
        service.saveQueue();
    }

    public void resumeAll() {
        if(service!=null)
        service.dispatchPending();
    }

    public void cancelAll() {
        if(service!=null) {
            service.restoreQueue();
        }
    }
    public void stopAll() {
        if(service!=null) {
            service.cancelAll();
        }
    }

}
